/*
 * Renders JTS geometries as WKT text, either singly or as a bracketed sequence, with the literal
 * text NULL for a null argument.
 */
package com.zenbetia.engine.geometry;

import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

public class GeometryToStringUtil {
	/**
	 * 将几何对象Geometry转换为WKT格式字符串
	 * @param geometry 几何对象
	 * @return 要素WKT格式字符串
	 */
	public static String toString(Geometry geometry)
	{
		// A null geometry gives the text NULL rather than a null reference, so callers always
		// receive a string.
		if(geometry==null)
			return "NULL";
		return geometry.toText();
	}
	
	/**
	 * 将几何对象数组Geometry[]转换为WKT格式字符串
	 * @param geometrys 几何对象数组
	 * @return 要素WKT格式字符串
	 */
	public static String toString(Geometry[] geometrys)
	{
		if(geometrys==null)
			return "NULL";
		StringBuilder builder=new StringBuilder();
		builder.append("[");
		// Each WKT is wrapped in braces with no separator. Two points give [{POINT (1 2)}{POINT (3
		// 4)}], and an empty array gives [].
		for(Geometry geometry:geometrys)
		{
			builder.append("{");
			builder.append(geometry.toText());
			builder.append("}");
		}
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * 将几何对象列表List<Geometry>转换为WKT格式字符串
	 * @param geometrys 几何对象顺序表
	 * @return 要素WKT格式字符串
	 */
	public static String toString(List<Geometry> geometrys)
	{
		if(geometrys==null)
			return "NULL";
		StringBuilder builder=new StringBuilder();
		builder.append("[");
		// Produces the same format as the array overload, in list order.
		for(Geometry geometry:geometrys)
		{
			builder.append("{");
			builder.append(geometry.toText());
			builder.append("}");
		}
		builder.append("]");
		return builder.toString();
	}
}
