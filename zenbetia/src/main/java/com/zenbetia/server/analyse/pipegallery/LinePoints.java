/*
 * Groups a point array with a name and label, all null initially.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

final class LinePoints {
    Point[] points;

    String name;
    String label;
}
