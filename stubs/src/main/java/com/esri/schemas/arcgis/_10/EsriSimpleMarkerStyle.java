/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriSimpleMarkerStyle {
	@XmlEnumValue("esriSMSCircle")
	ESRI_SMS_CIRCLE("esriSMSCircle"),
	@XmlEnumValue("esriSMSSquare")
	ESRI_SMS_SQUARE("esriSMSSquare"),
	@XmlEnumValue("esriSMSCross")
	ESRI_SMS_CROSS("esriSMSCross"),
	@XmlEnumValue("esriSMSX")
	ESRI_SMSX("esriSMSX"),
	@XmlEnumValue("esriSMSDiamond")
	ESRI_SMS_DIAMOND("esriSMSDiamond");

	private final String value;

	EsriSimpleMarkerStyle(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriSimpleMarkerStyle fromValue(String v) {
		for (EsriSimpleMarkerStyle c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
