package com.zenbetia.define.analyse;

/**
 * 阀门信息
 */
public class SV_VALVE_INFO {
    /**
     *阀门ID
     */
    public long clsid;
    /**
     *阀门目标编号
     */
    public long noNod;
    /**
     *阀门目标类型
     */
    public int noType;
    /**
     *阀门目标小号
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
     * 阀门口径
     */
    public double diam;
    /**
     * 阀门状态
     */
    public short state;
}
