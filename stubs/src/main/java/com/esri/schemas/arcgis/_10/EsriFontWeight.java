/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriFontWeight {
	NORMAL("normal"),
	BOLD("bold"),
	BOLDER("bolder"),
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
