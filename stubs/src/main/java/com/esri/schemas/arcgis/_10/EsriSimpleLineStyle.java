/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriSimpleLineStyle {
	@XmlEnumValue("esriSLSSolid")
	ESRI_SLS_SOLID("esriSLSSolid"),
	@XmlEnumValue("esriSLSDash")
	ESRI_SLS_DASH("esriSLSDash"),
	@XmlEnumValue("esriSLSDot")
	ESRI_SLS_DOT("esriSLSDot"),
	@XmlEnumValue("esriSLSDashDot")
	ESRI_SLS_DASH_DOT("esriSLSDashDot"),
	@XmlEnumValue("esriSLSDashDotDot")
	ESRI_SLS_DASH_DOT_DOT("esriSLSDashDotDot"),
	@XmlEnumValue("esriSLSNull")
	ESRI_SLS_NULL("esriSLSNull"),
	@XmlEnumValue("esriSLSInsideFrame")
	ESRI_SLS_INSIDE_FRAME("esriSLSInsideFrame");

	private final String value;

	EsriSimpleLineStyle(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriSimpleLineStyle fromValue(String v) {
		for (EsriSimpleLineStyle c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
