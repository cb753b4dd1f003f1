package com.zenbetia.tools.coordinateconvert.define;

/**
 * 用以存放六参数结构
 */
public class SIXPARAM {

    /**
     * All six values start at 0.0 until assigned.
     */
    public double x0_local ;//平面系下原点 x
    public double y0_local ;//平面系下原点 y
    public double x0_gps ; //GPS坐标系下原点 x
    public double y0_gps ; //GPS坐标系下原点 y
    public double angle ; //旋转角
    public double m ; //缩放比例
}
