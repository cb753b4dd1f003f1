/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriTextHorizontalAlignment {
	@XmlEnumValue("esriTHALeft")
	ESRI_THA_LEFT("esriTHALeft"),
	@XmlEnumValue("esriTHACenter")
	ESRI_THA_CENTER("esriTHACenter"),
	@XmlEnumValue("esriTHARight")
	ESRI_THA_RIGHT("esriTHARight"),
	@XmlEnumValue("esriTHAFull")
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
