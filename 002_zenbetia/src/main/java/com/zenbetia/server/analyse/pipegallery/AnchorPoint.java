package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

/**
 * Starts with a fresh Point and a zero offset, so location is never null here.
 */
final class AnchorPoint {
    public AnchorPoint() {
        location = new Point();
        offset = 0;
    }

    public Point location;
    public double offset;
}
