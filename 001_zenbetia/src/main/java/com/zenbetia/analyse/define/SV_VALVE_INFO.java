package com.zenbetia.analyse.define;

/**
 * 阀门信息类
 */
public class SV_VALVE_INFO {
    public long clsid;    //点分隔类id标识
    public long noNod;      //用于唯一特征的objectid识别编号
    public int noType;
    public int minor;

    public double diam;        //所在管径
    public String szNo;     //编号
    public short state;     //开合状态
    public String szPos;        //位置
}
