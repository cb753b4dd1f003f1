/*
 * Holds start and end point arrays with a label for each.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

final class PolyPair {
    Point[] startPoints;
    Point[] endPoints;
    String startLabel;
    String endLabel;
}
