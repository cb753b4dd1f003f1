/*
 * Describes one attribute field by name, alias and type (given as text), plus an integer length,
 * all bound straight from XML elements.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 属性字段描述
 */
@XmlRootElement(name = "FieldInfo")
public class FieldInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fldName;
	public String fldAlias;
	public String fldType;
	public int length;
}
