package com.zenbetia.define.analyse;

/**
 * 设备信息
 */
public class AnalyFeature {
    /**
     * 对象ID
     */
    public int objectid;
    /**
     * 管段/管点ID
     */
    public int clsid;
}
