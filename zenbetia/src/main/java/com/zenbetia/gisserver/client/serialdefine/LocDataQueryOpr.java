/*
 * Adds two strings, locName and layerCode, to the common request header. Both are null unless the
 * caller sets them.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 地名定位查询请求
 */
@XmlRootElement(name = "LocDataQueryOpr")
public class LocDataQueryOpr extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String locName;
	public String layerCode;
}
