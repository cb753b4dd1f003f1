/*
 * Ordered point list whose start and end return its first and last points; both throw on an empty
 * list.
 */
package com.zenbetia.tools.spatial.contour.define;

import java.util.ArrayList;
import java.util.List;

// 线的类型定义
public class Cmou_Line {
    public List<Cmou_Point> list_Points = new ArrayList<Cmou_Point>();

    // 返回线组对象的第一个点对象
    public Cmou_Point start() {

        return list_Points.get(0);
    }

    // 返回线组对象的最后一个点对象
    public Cmou_Point end() {

        return list_Points.get(list_Points.size() - 1);
    }
}
