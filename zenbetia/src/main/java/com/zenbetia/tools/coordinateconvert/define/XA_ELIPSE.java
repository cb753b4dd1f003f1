/*
 * Public ellipsoid fields with no behavior; every value is 0.0 until assigned.
 */
package com.zenbetia.tools.coordinateconvert.define;

/**
 * 西安80椭球参数
 */
public class XA_ELIPSE
{
    public double a ; // 长轴
    public double f ;
    public double e2;
    public double A1;
    public double A2;
    public double A3;
    public double A4;
}
