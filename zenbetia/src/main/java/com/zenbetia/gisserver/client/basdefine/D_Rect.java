/*
 * A serializable rectangle made of four public doubles. Nothing here checks that xmin is at most
 * xmax or ymin at most ymax.
 */
package com.zenbetia.gisserver.client.basdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 矩形范围；作为成员时XML元素名取成员名，如 rcBox
 */
@XmlRootElement(name = "D_Rect")
public class D_Rect implements Serializable {
	private static final long serialVersionUID = 1L;

	public double xmin;
	public double ymin;
	public double xmax;
	public double ymax;
}
