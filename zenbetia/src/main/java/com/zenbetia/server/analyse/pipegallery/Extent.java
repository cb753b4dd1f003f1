/*
 * Stores four rectangle bounds exactly as passed to the constructor; it does not check order, so a
 * min above its max is kept as given.
 */
package com.zenbetia.server.analyse.pipegallery;

final class Extent{

    public double minX;
    public double minY;
    public double maxX;
    public double maxY;

    public Extent(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
