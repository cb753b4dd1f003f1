/*
 * Adds GrpName, Height and Width, an integer bJust, and two points (x0,y0 and x1,y1) given as
 * doubles to the common request header.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 管廊剖面请求
 */
@XmlRootElement(name = "PwWatchHCrossOpr")
public class PwWatchHCrossOpr extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String GrpName;
	public double Height;
	public double Width;
	public int bJust;
	public double x0;
	public double y0;
	public double x1;
	public double y1;
}
