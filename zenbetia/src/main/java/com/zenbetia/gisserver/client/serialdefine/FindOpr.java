/*
 * Adds find parameters to the common request header. layers, layerDefs, searchText and
 * searchFields are plain strings, while returnGeometry and contains are sent as short numbers.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 查找请求
 */
@XmlRootElement(name = "FindOpr")
public class FindOpr extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String layers;
	public String layerDefs;
	public String searchText;
	public String searchFields;
	public short returnGeometry;
	public short contains;
}
