package com.zenbetia.tools.coordinateconvert.gausspro;

/**
 * 椭球参数
 */
public class Ellipse
{
    public double a; //椭球长轴
    public double f; //扁率
    public double e2; //偏心率的平方
    public double A1;
    public double A2;
    public double A3;
    public double A4; //参数
}
