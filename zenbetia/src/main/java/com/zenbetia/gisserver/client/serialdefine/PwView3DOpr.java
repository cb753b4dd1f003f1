/*
 * Adds four long numbers, a Switch string and a D_Rect to the common request header. The long
 * numbers are sent as 0 until the caller sets them.
 */
package com.zenbetia.gisserver.client.serialdefine;

import com.zenbetia.gisserver.client.basdefine.D_Rect;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 三维数据请求；rcBox 先行创建，序列化时不为空
 */
@XmlRootElement(name = "PwView3DOpr")
public class PwView3DOpr extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public long gisnetLayer;
	public long noNet;
	public long noNod1;
	public long noNod2;
	public String Switch;
	public D_Rect rcBox = new D_Rect();
}
