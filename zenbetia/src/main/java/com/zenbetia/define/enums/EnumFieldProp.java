/*
 * Chinese captions for pipe attribute fields: depth, elevation, start and end elevations and
 * depths, diameter, calibre, material, model, type, length, angle and burial date.
 */
package com.zenbetia.define.enums;

public class EnumFieldProp {
	public static final String EnumFieldPropMaiShen = "埋深";
	public static final String EnumFieldPropGaoCheng = "高程";
	public static final String EnumFieldPropStartMaiShen = "起点埋深";
	public static final String EnumFieldPropEndMaiShen = "终点埋深";
	public static final String EnumFieldPropStartGaoCheng = "起点高程";
	public static final String EnumFieldPropEndGaoCheng = "终点高程";
	/**
	 * Pipe top (管顶) and pipe bottom (管底) elevations at each end have their own captions, separate
	 * from the plain start and end elevations above. Bottom depths follow the same pattern.
	 */
	public static final String EnumFieldPropStartPipeUpGaoCheng = "起点管顶高程";
	public static final String EnumFieldPropEndPipeUpGaoCheng = "终点管顶高程";
	public static final String EnumFieldPropStartPipeDownGaoCheng = "起点管底高程";
	public static final String EnumFieldPropEndPipeDownGaoCheng = "终点管底高程";
	public static final String EnumFieldPropStartPipeDownMaiShen = "起点管底埋深";
	public static final String EnumFieldPropEndPipeDownMaiShen = "终点管底埋深";
	public static final String EnumFieldPropGuanJing = "管径";
	public static final String EnumFieldPropKouJing = "口径";
	public static final String EnumFieldPropGuanCai = "管材";
	public static final String EnumFieldPropXingHaoGuiGe = "型号规格";
	public static final String EnumFieldPropLeiXing = "类型";
	public static final String EnumFieldPropGuanChang = "管长";
	public static final String EnumFieldPropAngle = "角度";
	public static final String EnumFieldPropMaiSheShiJian = "埋设日期";
}
