/*
 * Triangle-mesh edge linking two endpoint IDs with the triangles that use it; ID fields default to
 * -1, the count to 0.
 */
package com.zenbetia.tools.spatial.contour.define;

import java.util.ArrayList;
import java.util.List;

// 边的类型定义
public class Cmou_Edge {
    public int ID = -1;                 // 三角形边的ID
    public int ID_StartPoint = -1;      // 起点ID
    public int ID_EndPoint = -1;        // 终点ID
    public int iNum_TriRef = 0;         // 引用本边的三角形数量
    public List<Integer> list_ID_Tri = new ArrayList<Integer>();      // 引用本边的三角形ID
}
