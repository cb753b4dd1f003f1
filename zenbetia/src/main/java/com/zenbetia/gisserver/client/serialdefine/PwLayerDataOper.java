/*
 * Adds a single integer, nLayerID, to the common request header. It is sent as 0 when left unset.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 图层数据请求：按图层号取属性结构
 */
@XmlRootElement(name = "PwLayerDataOper")
public class PwLayerDataOper extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public int nLayerID;
}
