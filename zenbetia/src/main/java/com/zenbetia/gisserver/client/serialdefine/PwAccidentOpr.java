/*
 * Adds three short flags (GdfxFlg, IsExact and returnGeometry), an integer layer number and object
 * number, and two strings (valveNods and geometry) to the common request header.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 事故分析（关阀）请求
 */
@XmlRootElement(name = "PwAccidentOpr")
public class PwAccidentOpr extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public short GdfxFlg;
	public short IsExact;
	public short returnGeometry;
	public int layerId;
	public int objectId;
	public String valveNods;
	public String geometry;
}
