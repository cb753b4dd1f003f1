/*
 * Holds one named result value as an untyped Object together with its data type, which defaults to
 * character. Nothing here checks that the stored value matches that type.
 */
package com.zenbetia.define.common;

import com.zenbetia.define.enums.EnumDataType;

public class PRODUCE_RESULT {
	
	private String paramName = null;		//参数名称
	private EnumDataType paramType = EnumDataType.enumDATA_CHAR;				//参数类型
	private Object result = null; 			//结果值
	
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public Object getResult() {
		return result;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	public EnumDataType getParamType() {
		return paramType;
	}
	public void setParamType(EnumDataType paramType) {
		this.paramType = paramType;
	}
	
}
