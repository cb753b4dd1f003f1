/*
 * Result codes 0 ok, 1 fail, 2 cancel and 3 no data. getEnum scans values() for the code and
 * throws IndexOutOfBoundsException for any other value, such as 4.
 */
package com.zenbetia.define.enums;

/*
 * 结果类型
 */
public enum EnumRetCode{
	enumRET_CODE_OK(0), 	//正常
	enumRET_CODE_FAIL(1), 	//失败
	enumRET_CODE_CANCEL(2), //取消
	enumRET_CODE_NODATA(3); //无数据
	
	private int iVal = 0;
	private EnumRetCode(int iVal)
	{
		this.iVal = iVal;
	}
	  
	public final int getValue(){
		return iVal;
	}
	public static EnumRetCode getEnum(int val) {
		for(EnumRetCode e : EnumRetCode.values())
		{
			if(e.getValue() == val )
			{
				return e;
			}
		}
		throw (new IndexOutOfBoundsException("Invalid enum const"));
	}
};
