/*
 * The constructor fills every slot of the four fixed arrays with a new Point: two start, two end,
 * four corner and four outline points. So none of those twelve entries is null, while label starts
 * null, the indices and angle at 0 and visible false.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

final class ProfileData {
    public ProfileData() {
        startPoints[0] = new Point();
        startPoints[1] = new Point();
        endPoints[0] = new Point();
        endPoints[1] = new Point();
        cornerPoints[0] = new Point();
        cornerPoints[1] = new Point();
        cornerPoints[2] = new Point();
        cornerPoints[3] = new Point();
        outlinePoints[0] = new Point();
        outlinePoints[1] = new Point();
        outlinePoints[2] = new Point();
        outlinePoints[3] = new Point();
    }

    public Point[] startPoints = new Point[2];
    public Point[] endPoints = new Point[2];
    public int startIndex;
    public int endIndex;
    public double angle;
    public Point[] cornerPoints = new Point[4];
    public String label;
    public Point[] outlinePoints = new Point[4];
    public boolean visible;
}
