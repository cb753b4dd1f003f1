/*
 * Geometry encodings with integer codes: 0 WKT text, 1 WKB binary, 2 database binary. getEnum maps
 * a code back and throws IndexOutOfBoundsException for any other code.
 */
package com.zenbetia.define.enums;

/*
 * 空间图形格式类型
 */
public enum EnumGeometryFormat {
	OGC_WKT(0),		//OGC标准格式WKT
	OGC_WKB(1),		//OGC标准格式WKB
	DB_BINARY(2);	//二进制格式

	private int iVal = 0;
	private EnumGeometryFormat(int iVal)
	{
		this.iVal = iVal;
	}
	  
	public final int getValue(){
		return iVal;
	}
	public static EnumGeometryFormat getEnum(int val) {
		for(EnumGeometryFormat e : EnumGeometryFormat.values())
		{
			if(e.getValue() == val )
			{
				return e;
			}
		}
		throw (new IndexOutOfBoundsException("Invalid enum const"));
	}
	
};
