/*
 * Encoding for returned geometry, using the same codes as EnumGeometryFormat: 0 WKT, 1 WKB, 2
 * database binary. getEnum throws for any unknown code.
 */
package com.zenbetia.define.enums;

/*
 * 空间图形结果格式类型
 */
public enum EnumRetGeometryType {
	OGC_WKT(0),		//OGC标准格式WKT
	OGC_WKB(1),		//OGC标准格式WKB
	DB_BINARY(2);	//二进制格式

	private int iVal = 0;
	private EnumRetGeometryType(int iVal)
	{
		this.iVal = iVal;
	}
	  
	public final int getValue(){
		return iVal;
	}
	public static EnumRetGeometryType getEnum(int val) {
		for(EnumRetGeometryType e : EnumRetGeometryType.values())
		{
			if(e.getValue() == val )
			{
				return e;
			}
		}
		throw (new IndexOutOfBoundsException("Invalid enum const"));
	}
	
};
