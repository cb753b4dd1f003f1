/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriTextVerticalAlignment {
	@XmlEnumValue("esriTVATop")
	ESRI_TVA_TOP("esriTVATop"),
	@XmlEnumValue("esriTVACenter")
	ESRI_TVA_CENTER("esriTVACenter"),
	@XmlEnumValue("esriTVABaseline")
	ESRI_TVA_BASELINE("esriTVABaseline"),
	@XmlEnumValue("esriTVABottom")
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
