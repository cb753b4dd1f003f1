/*
 * Describes one named parameter: its data type, its untyped value and whether it is an input or an
 * output. The nested enum maps the direction to the integer codes 1 and 2.
 */
package com.zenbetia.define.common;

import com.zenbetia.define.enums.EnumDataType;

public class PRODUCE_PARAM {
	
	public static enum EnumParamInOrOut{
		enumParam_IN(1),
		enumParam_OUT(2);
		private int iVal = 0;
		private EnumParamInOrOut(int iVal)
		{
			this.iVal = iVal;
		}
		  
		public final int getValue(){
			return iVal;
		}
		/**
		 * Scans both constants for a matching integer code, so getEnum(2) returns enumParam_OUT;
		 * any code other than 1 or 2 throws IndexOutOfBoundsException.
		 */
		public static EnumParamInOrOut getEnum(int val) {
			for(EnumParamInOrOut e : EnumParamInOrOut.values())
			{
				if(e.getValue() == val )
				{
					return e;
				}
			}
			throw (new IndexOutOfBoundsException("Invalid enum const"));
		}
	};
	
	private String paramName = null;		//参数名称
	/**
	 * Defaults make a parameter that was never set a character-typed input with a null value and a
	 * null name.
	 */
	private EnumDataType paramType = EnumDataType.enumDATA_CHAR;		//参数类型
	private Object value = null;			//参数值
	private EnumParamInOrOut paramInOrOut = EnumParamInOrOut.enumParam_IN;		//输入输出类型
	
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public EnumDataType getParamType() {
		return paramType;
	}
	public void setParamType(EnumDataType paramType) {
		this.paramType = paramType;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public EnumParamInOrOut getParamInOrOut() {
		return paramInOrOut;
	}
	public void setParamInOrOut(EnumParamInOrOut paramInOrOut) {
		this.paramInOrOut = paramInOrOut;
	}
	
}
