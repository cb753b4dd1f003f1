/*
 * Display request that JAXB binds as PwMapDispOpr and that is Java-serializable; rcBox starts as a
 * new D_Rect, and its serialVersionUID equals PwPrintOpr's, which is allowed because the value is
 * checked per class.
 */
package com.zenbetia.gisserver.client.serialdefine;

import com.zenbetia.gisserver.client.basdefine.D_Rect;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *显示缩放结构
 *1、用于供图控的API
 */
@XmlRootElement(name = "PwMapDispOpr")
public class PwMapDispOpr extends BaseSerialOper implements Serializable {

	private static final long serialVersionUID = 1092L;
	
	public D_Rect rcBox = new D_Rect(); 
	public long nBBoxSR; 
	public String strLayerState; 
	public String strLayerDefs; 
	public int nWidth; 
	public int nHeight; 
	public String strImgType; 
	public short nTransparent; 
	public int nDpi; 
}
