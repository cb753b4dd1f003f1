/*
 * Holds one feature as a geometry string plus an optional attribute set.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 图层查询返回的一个要素
 */
@XmlRootElement(name = "Feature")
public class Feature implements Serializable {
	private static final long serialVersionUID = 1L;

	public String geometry;
	public Attributes attributes;

	public int getAttCount() {
		return attributes == null ? 0 : attributes.attribute.size();
	}

	/**
	 * Unlike getAttCount, this does not check for null. Call it only with i below getAttCount(),
	 * which is 0 when attributes is null.
	 */
	public Attribute getAttribute(int i) {
		return attributes.attribute.get(i);
	}
}
