/*
 * Extends the common request header with four doubles: x0, y0, x1 and y1. Any left unset are sent
 * as 0.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 横断面分析请求：断面线的两端
 */
@XmlRootElement(name = "TransectAnalysis")
public class TransectAnalysis extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x0;
	public double y0;
	public double x1;
	public double y1;
}
