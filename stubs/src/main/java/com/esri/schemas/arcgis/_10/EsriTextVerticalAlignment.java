/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriTextVerticalAlignment {
	ESRI_TVA_TOP("esriTVATop"),
	ESRI_TVA_CENTER("esriTVACenter"),
	ESRI_TVA_BASELINE("esriTVABaseline"),
	ESRI_TVA_BOTTOM("esriTVABottom");

	private final String value;

	EsriTextVerticalAlignment(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriTextVerticalAlignment fromValue(String v) {
		for (EsriTextVerticalAlignment c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
