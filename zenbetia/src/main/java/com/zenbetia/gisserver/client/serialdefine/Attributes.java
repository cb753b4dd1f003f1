/*
 * Binds a list of Attribute entries to repeated Attribute elements. The list is created up front,
 * so input with no entries gives an empty list, not null.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 属性集合，每项为 <Attribute>
 */
@XmlRootElement(name = "Attributes")
public class Attributes implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Attribute")
	public List<Attribute> attribute = new ArrayList<Attribute>();
}
