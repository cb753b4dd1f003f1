package com.zenbetia.define.common;

import com.zenbetia.define.enums.EnumAltMode;
import com.zenbetia.define.enums.EnumDiameterType;

/**
 * Altitude rule for a line. Every value is held as a string, and both mode fields start at top
 * when not set.
 */
public class LineAltRule {

	public String classField;	//管点字段 顶点信息
	public String fieldValue;	//字段值 顶点
	public EnumDiameterType diameterType =EnumDiameterType.circle;	//管径类型
	public String diameter;		//管径尺寸
	public EnumAltMode depthType =EnumAltMode.top;	//埋深模式
	public String startDepth;	//起点埋深
	public String endDepth;		//终点埋深
	public String startGroundAlt;	//起点地面高程
	public String endGroundAlt;		//终点地面高程
	public EnumAltMode pipeAltType =EnumAltMode.top;	//高程模式
	public String startPipeAlt;		//起点管线高程
	public String endPipeAlt;		//终点管线高程
}
