/*
 * Aggregates the settings of one coordinate conversion: project, transform and ellipsoid type
 * codes, a central meridian, and one holder per parameter set. Each holder is created with the
 * object, so none starts null.
 */
package com.zenbetia.tools.coordinateconvert.define;

import com.zenbetia.geometry.Point;

/**
 * 四参数等
 */
public class ConvertParams {

    public short m_projectCode = 0; // 工程坐标
    public short m_transType; //  转换类型
    public short m_ellipseType; //椭球类型
    public double m_middleLine ; // 中央经线
    public int   m_rev ; // 是否修正


    public SIXPARAM six_param = new SIXPARAM();    //六参数结构体
    public FOURPARAM four_param = new FOURPARAM(); //四参数结构体
    public SEVENPARAM seven_param = new SEVENPARAM(); //七参数结构体
    public TWOPARAM m_twoParam = new TWOPARAM(); // 二参数

    public Point satellite_off = new Point();
    public FOURPARAM_REVERSE four_param_reverse = new FOURPARAM_REVERSE(); // 反四参
    public SEVENPARAM_REVERSE seven_param_reverse = new SEVENPARAM_REVERSE(); // 反七参
}
