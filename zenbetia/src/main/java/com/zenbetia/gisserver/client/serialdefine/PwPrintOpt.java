/*
 * Adds print settings to the common request header. It mixes integers such as prW, prH and nDpi
 * with strings such as strTempl, format and featureInfo, and unset integers are sent as 0.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 打印请求（与旧的按图框打印结构 PwPrintOpr 不同）
 */
@XmlRootElement(name = "PwPrintOpt")
public class PwPrintOpt extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String strTempl;
	public int geometryType;
	public String geometry;
	public String format;
	public int prW;
	public int prH;
	public int nDpi;
	public String prFields;
	public String featureInfo;
}
