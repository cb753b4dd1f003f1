/*
 * A serializable point with public x and y doubles, bound by JAXB to the root element D_Dot.
 */
package com.zenbetia.gisserver.client.basdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 坐标点
 */
@XmlRootElement(name = "D_Dot")
public class D_Dot implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
}
