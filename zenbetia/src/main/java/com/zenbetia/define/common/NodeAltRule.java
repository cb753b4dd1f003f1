package com.zenbetia.define.common;

import com.zenbetia.define.enums.EnumAltMode;

/**
 * Altitude rule for a node. Values are held as strings, and both modes start at top.
 */
public class NodeAltRule {
	public String classField;	//管点属性字段
	public String fieldValue;	//字段值
	public EnumAltMode depthType =EnumAltMode.top;	//埋深模式
	public String depth;		//埋深
	public String groundAlt;	//地面高程
	public EnumAltMode pipeAltType =EnumAltMode.top;	//管点模式
	public String alt;			//管点高程
}
