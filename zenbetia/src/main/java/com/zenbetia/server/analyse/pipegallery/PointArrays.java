/*
 * Holds outer and inner point arrays, both null until assigned.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

final class PointArrays {
    Point[] outer;
    Point[] inner;
}
