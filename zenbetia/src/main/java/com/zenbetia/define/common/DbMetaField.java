/*
 * Each field's metadata is a set of mutable properties. Every getter and setter reads or stores
 * its field directly, with no checks, conversion or links between properties, so callers may set
 * them in any order.
 */
package com.zenbetia.define.common;

import com.esri.schemas.arcgis._10.EsriFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one field of a net sublayer (a row of <net>_M_MT_FLD joined with its table column), or
 * a system field of the net tables (systemField).
 */
public class DbMetaField {
	/**
	 * The text properties start as empty strings rather than null. Readers can use them without a
	 * null test until a setter stores null.
	 */
	private String name = "";
	private String alias = "";
	private int dno;
	private String dname = "";
	/**
	 * This starts at 1, unlike the other int properties, which start at 0. A field whose type is
	 * never set reports 1.
	 */
	private int datatype = 1;
	private String dataTypeName = "";
	/**
	 * This and the other int properties below start at 0 until a setter runs.
	 */
	private int precision;
	private int scale;
	private int disptype;
	private String defval = "";
	private String prop = "";
	private int visible;
	private int editable;
	private int findex;
	private int nullable;
	/**
	 * This stays null until set. Nothing here derives it from datatype or dataTypeName.
	 */
	private EsriFieldType esriFieldType;
	/**
	 * The list starts empty and mutable, so values can be appended through the getter without
	 * calling the setter first.
	 */
	private List<String> listFldval = new ArrayList<String>();
	private boolean systemField;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getDno() {
		return dno;
	}

	public void setDno(int dno) {
		this.dno = dno;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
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

	public String getProp() {
		return prop;
	}

	public void setProp(String prop) {
		this.prop = prop;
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

	public int getNullable() {
		return nullable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public EsriFieldType getEsriFieldType() {
		return esriFieldType;
	}

	public void setEsriFieldType(EsriFieldType esriFieldType) {
		this.esriFieldType = esriFieldType;
	}

	/**
	 * This returns the stored list itself, so the caller's additions and removals change this
	 * object.
	 */
	public List<String> getListFldval() {
		return listFldval;
	}

	/**
	 * This replaces the reference without copying. After a null argument, getListFldval returns
	 * null.
	 */
	public void setListFldval(List<String> listFldval) {
		this.listFldval = listFldval;
	}

	public boolean isSystemField() {
		return systemField;
	}

	/**
	 * The flag stays false unless it is set here.
	 */
	public void setSystemField(boolean systemField) {
		this.systemField = systemField;
	}
}
