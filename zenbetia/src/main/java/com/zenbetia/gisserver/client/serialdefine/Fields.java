/*
 * Binds a list of FieldInfo entries to repeated FieldInfo elements. The list starts empty, so
 * input with no entries gives an empty list rather than null.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 图层属性结构，每项为 <FieldInfo>
 */
@XmlRootElement(name = "Fields")
public class Fields implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "FieldInfo")
	public List<FieldInfo> fldList = new ArrayList<FieldInfo>();
}
