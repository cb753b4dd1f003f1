package com.zenbetia.analyse.define;

/**
 * 分析拓扑节点类
 */
public class AnalyFeature {
    public int clsid;//点分隔类id标识
    public int objectid;//objectid识别编号
}
