/*
 * Mesh vertex with X and Y coordinates, a value V, and lists of the IDs of connected edges, lines
 * and triangles; ID defaults to -1.
 */
package com.zenbetia.tools.spatial.contour.define;

import java.util.ArrayList;
import java.util.List;

// 点的类型定义
public class Cmou_Point {
    public int ID = -1;  // 点的ID
    public double X = 0;
    public double Y = 0; // 点的坐标
    public double V = 0; // 点的值
    public List<Integer> list_ID_Edge = new ArrayList<Integer>();  // 和点相连的边的ID[ID]
    public List<Integer> list_ID_Line = new ArrayList<Integer>();  // 所属线的ID[ID]
    public List<Integer> list_ID_Tri = new ArrayList<Integer>();

    public Cmou_Point() {

    }
}
