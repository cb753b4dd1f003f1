/*
 * Holds one contour polygon as a point list plus the contour level passed to the constructor.
 */
package com.zenbetia.tools.spatial.contour.define;

import java.util.ArrayList;
import java.util.List;

// 等值面类型定义
public class Cmou_ContourPolygon {
    public List<Cmou_Point> list_Point = new ArrayList<Cmou_Point>();
    public double d_Value;

    public Cmou_ContourPolygon(double d_Value) {
        this.d_Value = d_Value;
    }

}
