/*
 * Same four fields as FOURPARAM, held in a separate type for the reverse set.
 */
package com.zenbetia.tools.coordinateconvert.define;

/**
 * 反四参数
 */
public class FOURPARAM_REVERSE {
    public double x_off ;
    public double y_off ;
    public double m ;
    public double angle ;
}
