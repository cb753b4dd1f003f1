/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriFontDecoration {
	@XmlEnumValue("none")
	NONE("none");

	private final String value;

	EsriFontDecoration(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriFontDecoration fromValue(String v) {
		for (EsriFontDecoration c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
