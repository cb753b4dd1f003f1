/*
 * Data types, each with a fixed integer code from 0 to 11, running from undefined through the
 * integer, floating, date, BLOB and cursor types.
 */
package com.zenbetia.define.enums;

public enum EnumDataType {
	enumDATA_UNDEFINED(0),
	enumDATA_BYTE(1),			//8位整数
	enumDATA_CHAR(2),			//字符型
	enumDATA_SHORT(3),			//16位整数
	enumDATA_INT(4),			//32位整数
	enumDATA_LONG(5),			//64位整数
	enumDATA_FLOAT(6),  		//浮点数
	enumDATA_DOUBLE(7),			//双精度浮点数
	enumDATA_DATE(8),			//日期
	enumDATA_DATETIME(9),		//日期+时间
	enumDATA_BLOB(10),			//二进制lob
	enumDATA_CURSOR(11);		//数据集
	
	private int iVal = 0;
	private EnumDataType(int iVal)
	{
		this.iVal = iVal;
	}
	  
	public final int getValue(){
		return iVal;
	}
	/**
	 * Scans values() for a matching code, so getEnum(7) returns enumDATA_DOUBLE; any code outside
	 * 0 to 11 throws IndexOutOfBoundsException.
	 */
	public static EnumDataType getEnum(int val) {
		for(EnumDataType e : EnumDataType.values())
		{
			if(e.getValue() == val )
			{
				return e;
			}
		}
		throw (new IndexOutOfBoundsException("Invalid enum const"));
	}
}
