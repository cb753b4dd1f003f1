/*
 * Holds one contour line: its point list, the contour level set by the constructor, and an integer
 * type.
 */
package com.zenbetia.tools.spatial.contour.define;

import java.util.ArrayList;
import java.util.List;

// 等值线类型定义
public class Cmou_ContourLine {
    public List<Cmou_Point> list_Point = new ArrayList<Cmou_Point>();
    public double d_Value;
    
    /// <summary> 等值线类型     </summary>
    public int conType;


    public Cmou_ContourLine(double d_Value) {
        this.d_Value = d_Value;
    }
}
