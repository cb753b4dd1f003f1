/*
 * Lists the network node properties, each a distinct single bit apart from UNDEFINED at zero, and
 * maps an int back to its constant.
 */
package com.zenbetia.analyse.define;

/**
 * 网络规则枚举基础属性
 */
public enum enumBaseProp {
    UNDEFINED(0),
    NODTYPE_PROP_SWITCH(0x01),//开关资源点
    NODTYPE_PROP_SWIEFFECT(0x02),//能对介质有效控制点
    NODTYPE_PROP_RESCENTER(0x04),//资源节点（二次供水厂）
    NODTYPE_PROP_ATTACH(0x08),//与其他管网属性衔接点
    NODTYPE_PROP_RESSTOP(0x10),//因介质资源断开引起停水点
    NODTYPE_PROP_HYDRANT(0x20),//消火栓
    NODTYPE_PROP_BOOSTER(0x40),//增压点
    NODTYPE_PROP_MONITOR(0x0080);//监测点

    private int iVal;

    enumBaseProp(int iValue) {
        this.iVal = iValue;
    }

    public int getValue() {
        return iVal;
    }

    /**
     * Linear search for an exact match: 0 gives UNDEFINED, and any value that equals no constant,
     * such as 0x03, throws IndexOutOfBoundsException.
     */
    public static enumBaseProp getEnum(int iValue) {
        for (enumBaseProp p : values()) {
            if (p.getValue() == iValue) return p;
        }
        throw new IndexOutOfBoundsException("Invalid enum const");
    }
}
