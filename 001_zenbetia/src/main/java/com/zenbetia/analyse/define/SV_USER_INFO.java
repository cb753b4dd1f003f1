/*
 * Public-field record for one user affected by a valve closure, holding identifiers, meter and
 * address text; nothing validates the fields, so the strings stay null until filled.
 */
package com.zenbetia.analyse.define;

/**
 * 用户信息节点信息列表类（一般为用户信息点结果的集合的集成）
 */
public class SV_USER_INFO {
    public long noRcd;              //用于唯一特征的objectid识别编号
    public long noType;
    public int minor;
    public long noNod;              //用于唯一特征的objectid识别编号
    public long noAuxType;
    public String szNo;                                 //水表编号
    public String szLevel;                              //用水性质
    public String szName;
    public String szAddress;
    public String szDepart;
    public short flgExtern;/*是否是外漫接点:如果flgExtern==0代表直接接在关阀对应管段上，
					如果flgExtern==1代表是关阀停水影响区域里更往后端的用户点*/
}
