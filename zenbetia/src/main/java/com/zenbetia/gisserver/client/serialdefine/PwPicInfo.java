/*
 * Holds an exported picture's file name, four bounding doubles and dRate, each bound from an
 * element named after its field.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 出图结果：图片文件名、实际范围和比例
 */
@XmlRootElement(name = "PwPicInfo")
public class PwPicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String strName;
	public double XMin;
	public double YMin;
	public double XMax;
	public double YMax;
	public double dRate;
}
