/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriSimpleMarkerStyle {
	ESRI_SMS_CIRCLE("esriSMSCircle"),
	ESRI_SMS_SQUARE("esriSMSSquare"),
	ESRI_SMS_CROSS("esriSMSCross"),
	ESRI_SMSX("esriSMSX"),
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
