/*
 * Public-field record for one stop point in a valve-closing result; the static stop sort orders
 * these by diam, largest first.
 */
package com.zenbetia.analyse.define;

/**
 * 停水点信息类
 */
public class SV_STOP_INFO {
    public long clsid;              //点分隔类id标识
    public long noNod;              //用于唯一特征的objectid识别编号
    public long noType;
    public int minor;
    public short state;              //状态
    public double diam;             //口径
    public String szNo;             //编号
    public String szPos;//位置
}
