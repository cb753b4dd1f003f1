/*
 * Groups a point array with a count, name, label and scale.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

final class SectionInfo {
    int count;
    Point[] points;

    String name;
    String label;
    double scale;
}
