/*
 * Holds a rectangle as four public doubles, all zero until set.
 */
package com.zenbetia.server.analyse.pipegallery;

final class Envelope4 {

    public double minX;
    public double minY;
    public double maxX;
    public double maxY;
}
