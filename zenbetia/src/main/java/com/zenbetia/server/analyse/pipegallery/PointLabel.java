/*
 * Groups a point array with a name and label, all public.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

final class PointLabel
{
    public Point[] points;
    public String name;
    public String label;

}
