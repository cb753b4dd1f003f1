/*
 * Node property flags whose values, apart from UNDEFINED (0), are distinct powers of two; getEnum
 * maps a number back by exact match only, so a combined value such as 3 throws
 * IndexOutOfBoundsException.
 */
package com.zenbetia.server.analyse;

/**
 * 节点属性枚举
 */
public enum enumBaseProp {
	UNDEFINED(0),
	NODTYPE_PROP_SWITCH(1),
	NODTYPE_PROP_SWIEFFECT(2),
	NODTYPE_PROP_RESCENTER(4),
	NODTYPE_PROP_ATTACH(8),
	NODTYPE_PROP_RESSTOP(16),
	NODTYPE_PROP_HYDRANT(32),
	NODTYPE_PROP_BOOSTER(64),
	NODTYPE_PROP_MONITOR(128);
	
    private int iVal=0; 
    enumBaseProp(int iVal) 
    { 
        this.iVal = iVal; 
    } 
    public final int getValue() 
    { 
        return this.iVal; 
    } 
    public static enumBaseProp getEnum(int i_iVal) 
    { 
        enumBaseProp[] values = enumBaseProp.values(); 
        for(enumBaseProp val : values) 
        { 
            if(val.getValue()==i_iVal) return val; 
        } 
        throw new IndexOutOfBoundsException("Invalid enum const"); 
    }
}
