/*
 * Nine public doubles: two after-offsets, three axis offsets, three rotation angles and a scale,
 * all 0.0 by default.
 */
package com.zenbetia.tools.coordinateconvert.define;

/**
 * 七参数
 */
public class SEVENPARAM {
    public double x_off_aft ;
    public double y_off_aft ;
    public double x_off ;
    public double y_off ;
    public double z_off ;
    public double x_angle ;
    public double y_angle ;
    public double z_angle ;
    public double m ;

}
