/*
 * Plain profile holder whose arrays, anchor and strings start null and code at 0.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

final class PipeProfile {
    Point[] points;
    double[] xValues;
    double[] yValues;
    Point anchor;
    String name;
    String unit;
    short code;
}
