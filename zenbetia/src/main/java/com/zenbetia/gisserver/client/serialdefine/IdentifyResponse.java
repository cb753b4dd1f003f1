/*
 * One identify result: the source layer number and name, a value and display field name, and the
 * geometry type and geometry as strings, plus optional attributes.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 一个查询结果要素；geometryType 为 点/线/区 或 Point/Line/Polygon
 */
@XmlRootElement(name = "IdentifyResponse")
public class IdentifyResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public int layerId;
	public String layerName;
	public String value;
	public String displayFieldName;
	public String geometryType;
	public String geometry;
	public Attributes attributes;

	/**
	 * A missing attributes element leaves the field null, and this method reports that as zero
	 * entries.
	 */
	public int getAttCount() {
		return attributes == null ? 0 : attributes.attribute.size();
	}
}
