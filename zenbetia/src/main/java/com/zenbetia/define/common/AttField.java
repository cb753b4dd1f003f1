/*
 * Describes one attribute column: its owning table and name, alias, display type, default value,
 * candidate values, flags, index, data type, precision, scale and insert and update rules. It is a
 * plain bean with a getter and setter per field and no checks or logic. String fields start as ""
 * and the candidate list starts empty, so an unset object returns no nulls except for
 * esriFieldType.
 */
package com.zenbetia.define.common;

import com.esri.schemas.arcgis._10.EsriFieldType;

import java.util.ArrayList;
import java.util.List;

public class AttField {
	private String tablename = "";
	private String colname = "";
	private String alias = "";
	private int disptype;
	private String defval = "";
	private List<AttFieldVal> listFldval = new ArrayList<AttFieldVal>(); //下拉框备选值
	/**
	 * visible, editable, listable and nullable are kept as ints starting at 0, not booleans, so
	 * callers compare numbers.
	 */
	private int visible = 0;
	private int editable = 0;
	private int findex = 0;
	/**
	 * datatype starts at 1 while the other numeric fields start at 0.
	 */
	private int datatype = 1;
	private String dataTypeName = "";
	/**
	 * Stays null until setEsriFieldType is called.
	 */
	private EsriFieldType esriFieldType;
	private int precision = 0;
	private int scale = 0;
	private String insertRule ="";
	private String updateRule ="";
	private int listable=0;
	private int nullable=0;

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getDisptype() {
		return disptype;
	}

	public void setDisptype(int disptype) {
		this.disptype = disptype;
	}

	public String getDefval() {
		return defval;
	}

	public void setDefval(String defval) {
		this.defval = defval;
	}

	/**
	 * Returns the stored list itself, so adding to the result changes this object; setListFldval
	 * swaps in the caller's list reference.
	 */
	public List<AttFieldVal> getListFldval() {
		return listFldval;
	}

	public void setListFldval(List<AttFieldVal> listFldval) {
		this.listFldval = listFldval;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

	public int getFindex() {
		return findex;
	}

	public void setFindex(int findex) {
		this.findex = findex;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setEsriFieldType(EsriFieldType esriFieldType) {
		this.esriFieldType = esriFieldType;
	}

	public EsriFieldType getEsriFieldType() {
		return esriFieldType;
	}

	public void setInsertRule(String insertRule) {
		this.insertRule = insertRule;
	}

	public String getInsertRule() {
		return insertRule;
	}

	public void setUpdateRule(String updateRule) {
		this.updateRule = updateRule;
	}

	public String getUpdateRule() {
		return updateRule;
	}

	public void setListable(int listable) {
		this.listable = listable;
	}

	public int getListable() {
		return listable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public int getNullable() {
		return nullable;
	}
}
