package com.zenbetia.define.common;

/**
 * Spacing rule between two nets. String fields start empty rather than null, and the distance
 * starts at 0.0.
 */
public class NET_DISTANCE {
	public String netName1 = "";		//管网名称1
	public String netCode1 = "";		//管网编号1
	public String pressGrade1 = "";		//压力等级1
	public String netName2 = "";		//管网名称2
	public String netCode2 = "";		//管网编号2
	public String pressGrade2 = "";		//压力等级2
	public double distance = 0.0;			//间距
	public String classFld1 = "";		//点类型字段名称1
	public String classFld2 = "";		//点类型字段名称2
}
