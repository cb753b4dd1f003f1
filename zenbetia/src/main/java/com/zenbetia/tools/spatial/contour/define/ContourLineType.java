/*
 * Two output modes as static int codes: closed is 0, opened is 1.
 */
package com.zenbetia.tools.spatial.contour.define;

public class ContourLineType {
    /** 封闭出线方式  */
    public static int Closed = 0;
    /** 打开出线方式 */
    public static int Opened = 1;
}
