/*
 * Log operation codes 0 to 3 for append, delete, update and topology update, each with a Chinese
 * default description. Update also has attribute-only and geometry-only descriptions that have no
 * integer code of their own.
 */
package com.zenbetia.define.enums;

public class EnumLogOperType {
	//日志操作定义
	public static final int EnumLogOperTypeAppend = 0; 
	public static final int EnumLogOperTypeDelete = 1; 
	public static final int EnumLogOperTypeUpdate = 2; 
	public static final int EnumLogOperTypeUpdateTopo = 3; 
	public static final String EnumLogOperTypeAppendDefDesc = "添加"; 
	public static final String EnumLogOperTypeUpdateDefDesc = "修改"; 
	public static final String EnumLogOperTypeDeleteDefDesc = "删除"; 
	public static final String EnumLogOperTypeUpdateTopoDefDesc = "修改拓扑"; 
	public static final String EnumLogOperTypeUpdateDefDesc_ATT = "修改属性";
	public static final String EnumLogOperTypeUpdateDefDesc_geometry = "修改图形";
}
