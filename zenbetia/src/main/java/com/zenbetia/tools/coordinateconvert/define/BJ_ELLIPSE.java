/*
 * Mutable holder for one ellipsoid's constants; it has no logic and every field starts at 0.0.
 */
package com.zenbetia.tools.coordinateconvert.define;

/**
 * 用于存储椭球参数
 */
public class BJ_ELLIPSE
    {
        public double a; //椭球长轴
        public double f; //扁率
        public double e2; //偏心率的平方
        public double A1;
        public double A2;
        public double A3;
        public double A4; //参数
    }
