/*
 * Extends the common request header with a start and an end, each given as an integer layer number
 * plus an integer object number.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 沿线查询请求（字段名 startOjectid 是线上格式，保持原样）
 */
@XmlRootElement(name = "AlongLineQueryOpr")
public class AlongLineQueryOpr extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public int startLayerId;
	public int startOjectid;
	public int endLayerId;
	public int endObjectid;
}
