/*
 * Triangle record holding three edge IDs and three vertex point IDs in fixed arrays; ID defaults
 * to -1.
 */
package com.zenbetia.tools.spatial.contour.define;

// 三角形的类型定义
public class Cmou_Triangle {
    public int ID = -1;                                       // 三角形的ID
    public int[] iEdgeIndex = new int[3];        // 三角形的三条边，每条边的ID
    public int[] iPointIndex = new int[3];       // 三角形的顶点，点的ID

    public Cmou_Triangle() {

    }
}
