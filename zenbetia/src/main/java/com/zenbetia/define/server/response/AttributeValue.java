/*
 * A key and value pair of strings. JAXB needs the no-argument constructor to create instances, and
 * the two-argument constructor sets both fields.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="AttributeValue")
public class AttributeValue implements Serializable {
	public String key;
	public String value;

	public AttributeValue() {
	}

	public AttributeValue(String k, String v) {
		this.key = k;
		this.value = v;
	}
}
