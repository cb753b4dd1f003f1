/*
 * One name/value pair stored as two strings. Each stays null when its child element is missing
 * from the XML.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 一个属性：名称 n，值 v（服务端的 <att> 由客户端改名为 <Attribute>）
 */
@XmlRootElement(name = "Attribute")
public class Attribute implements Serializable {
	private static final long serialVersionUID = 1L;

	public String n;
	public String v;
}
