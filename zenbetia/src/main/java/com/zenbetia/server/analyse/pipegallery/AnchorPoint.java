package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

/**
 * Starts with a fresh Point and a zero radius, so point is never null here.
 */
final class AnchorPoint {
    public AnchorPoint() {
        point = new Point();
        radius = 0;
    }

    public Point point;
    public double radius;
}
