/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriTextHorizontalAlignment {
	ESRI_THA_LEFT("esriTHALeft"),
	ESRI_THA_CENTER("esriTHACenter"),
	ESRI_THA_RIGHT("esriTHARight"),
	ESRI_THA_FULL("esriTHAFull");

	private final String value;

	EsriTextHorizontalAlignment(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriTextHorizontalAlignment fromValue(String v) {
		for (EsriTextHorizontalAlignment c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
