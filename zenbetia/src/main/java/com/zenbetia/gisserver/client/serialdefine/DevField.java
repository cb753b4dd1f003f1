/*
 * A flat record of one device field's metadata, bound from XML. Numeric fields default to 0 and
 * string fields to null when their elements are absent.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 设备字段元数据（与 define.common.DbMetaField 对应）
 */
@XmlRootElement(name = "DevField")
public class DevField implements Serializable {
	private static final long serialVersionUID = 1L;

	public int dno;
	public String dname;
	public String name;
	public String alias;
	public int disptype;
	public String defval;
	public String prop;
	public int visible;
	public int editable;
	public int findex;
	public int precision;
	public int scale;
	public String dataTypeName;
	public String fldval;

	/**
	 * Each getter returns its field as stored, with no check or conversion. Reading the public
	 * field directly gives the same value.
	 */
	public int getDno() { return dno; }
	public String getDname() { return dname; }
	public String getName() { return name; }
	public String getAlias() { return alias; }
	public int getDisptype() { return disptype; }
	public String getDefval() { return defval; }
	public String getProp() { return prop; }
	public int getVisible() { return visible; }
	public int getEditable() { return editable; }
	public int getFindex() { return findex; }
	public int getPrecision() { return precision; }
	public int getScale() { return scale; }
	public String getDataTypeName() { return dataTypeName; }
	public String getFldval() { return fldval; }
}
