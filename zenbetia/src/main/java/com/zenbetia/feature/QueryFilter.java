/*
 * Holds the options for one feature query: an attribute condition, an optional geometry with a
 * spatial relation code and a tolerance, output fields, geometry output format, ordering, a
 * distinct flag and paging. Feature classes read it back through the getters.
 * SqlFeatureClass.getWhereByFilter combines geometry, spatialRel and tolerance with where. The
 * search and clip code read returnGeometry, pageno and pagesize.
 */
package com.zenbetia.feature;

import com.zenbetia.define.enums.EnumGeometryFormat;
import com.zenbetia.geometry.Geometry;

public class QueryFilter {
	private String where = ""; //where条件
	private Geometry geometry = null; //常与spatialRel一起使用,用于空间约束
	private String outFields = "";	//输出字段，用，分隔,如 name,sqr,屯,area
	private boolean returnGeometry = true; 	//是否返回几何信息
	private EnumGeometryFormat geometryFormat = EnumGeometryFormat.OGC_WKT; //输出几何格式，参见EnumGeometryFormat属性介绍
	/**
	 * In SqlFeatureClass, codes 2 to 6 select STContains, STCrosses, STOverlaps, STTouches and
	 * STWithin. The default 0 and any other value fall back to STIntersects.
	 */
	private int spatialRel = 0; //与geometry配套使用,是一个参数,[EnumSpatialFilter]
	/**
	 * Passed with the geometry to getSqlGeometry when the spatial expression is built.
	 */
	private double tolerance = 0; //缓冲距离
	private String orderField = ""; // 排序的字段
	private boolean returnDistinctValues = false; // 如果为true，则返回不重复的记录
	/**
	 * SearchFeatureClass.search pages whenever this is above 0. SqlFeatureClass.clip pages only
	 * when pagesize is also above 0.
	 */
	private int pageno = 0;//当前页码
	private int pagesize = 0; //页尺寸
	
	public int getSpatialRel() {
		return spatialRel;
	}
	public void setSpatialRel(int spatialRel) {
		this.spatialRel = spatialRel;
	}
	public double getTolerance() {
		return tolerance;
	}
	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}
	public String getOutFields() {
		return outFields;
	}
	public void setOutFields(String outFields) {
		this.outFields = outFields;
	}
	public boolean isReturnGeometry() {
		return returnGeometry;
	}
	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}
	public void setWhere(String where) {this.where = where;}
	public String getWhere() {return where;}
	public void setGeometry(Geometry geometry) {this.geometry = geometry;}
	public Geometry getGeometry() {return geometry;}
	public void setOrderField(String orderField) {this.orderField = orderField;}
	public String getOrderField() {return orderField;}
	public void setPageno(int pageno) {this.pageno = pageno;}
	public int getPageno() {return pageno;}
	public void setPagesize(int pagesize) {this.pagesize = pagesize;}
	public int getPagesize() {return pagesize;}
	public void setReturnDistinctValues(boolean returnDistinctValues) {
		this.returnDistinctValues = returnDistinctValues;
	}
	public boolean isReturnDistinctValues() {
		return returnDistinctValues;
	}
	public EnumGeometryFormat getGeometryFormat() {
		return geometryFormat;
	}
	public void setGeometryFormat(EnumGeometryFormat geometryFormat) {
		this.geometryFormat = geometryFormat;
	}
}
