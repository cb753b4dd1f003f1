/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriRotationType {
	@XmlEnumValue("esriRotateSymbolGeographic")
	ESRI_ROTATE_SYMBOL_GEOGRAPHIC("esriRotateSymbolGeographic"),
	@XmlEnumValue("esriRotateSymbolArithmetic")
	ESRI_ROTATE_SYMBOL_ARITHMETIC("esriRotateSymbolArithmetic");

	private final String value;

	EsriRotationType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriRotationType fromValue(String v) {
		for (EsriRotationType c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
