package com.zenbetia.define.analyse;

/**
 * 用户信息
 */
public class SV_USER_INFO {
    /** 用户关联所属对象目标编号 */
    public long noNod;
    /** 用户关联所属对象目标类型 */
    public long noType;
    /** 用户关联所属对象目标小号 */
    public int minor;
    /** 相关联业务标识编号 */
    public long noRcd;
    /** 相关联业务标识类别 */
    public long noAuxType;
    /** 用户号 */
    public String szNo;
    /** 用户名称 */
    public String szName;
    /** 用户所在地址 */
    public String szAddress;
    /** 用户所在区域 */
    public String szDepart;
    /** 用户等级 */
    public String szLevel;
    /** 用户是否为外管 */
    public short flgExtern;
}
