/*
 * Two offsets, a scale and an angle, all public doubles defaulting to 0.0.
 */
package com.zenbetia.tools.coordinateconvert.define;

/**
 * 四参数单独保存
 */
public class FOURPARAM    {

    public double x_off ;
    public double y_off ;
    public double m ;
    public double angle ;
}
