/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriFontStyle {
	@XmlEnumValue("normal")
	NORMAL("normal");

	private final String value;

	EsriFontStyle(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriFontStyle fromValue(String v) {
		for (EsriFontStyle c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
