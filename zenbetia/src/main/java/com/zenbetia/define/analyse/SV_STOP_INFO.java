package com.zenbetia.define.analyse;

/**
 * 停水信息
 */
public class SV_STOP_INFO {
    /**
     * 停水对象 ID
     */
    public long clsid;
    /**
     *停水对象目标类型
     */
    public long noType;
    /**
     *停水对象目标编号
     */
    public long noNod;
    /**
     *停水对象目标小号
     */
    public int minor;
    /**
     * 目标编号
     */
    public String szNo;
    /**
     * 地址
     */
    public String szPos;
    /**
     * 口径
     */
    public double diam;
    /**
     * 停水状态
     */
    public short state;
}
