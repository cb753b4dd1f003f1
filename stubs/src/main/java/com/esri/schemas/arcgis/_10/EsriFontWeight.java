/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriFontWeight {
	@XmlEnumValue("normal")
	NORMAL("normal"),
	@XmlEnumValue("bold")
	BOLD("bold"),
	@XmlEnumValue("bolder")
	BOLDER("bolder"),
	@XmlEnumValue("lighter")
	LIGHTER("lighter");

	private final String value;

	EsriFontWeight(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriFontWeight fromValue(String v) {
		for (EsriFontWeight c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
