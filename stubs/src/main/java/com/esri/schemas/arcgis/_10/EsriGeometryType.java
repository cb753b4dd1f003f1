/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriGeometryType {
	@XmlEnumValue("esriGeometryPoint")
	ESRI_GEOMETRY_POINT("esriGeometryPoint"),
	@XmlEnumValue("esriGeometryMultipoint")
	ESRI_GEOMETRY_MULTIPOINT("esriGeometryMultipoint"),
	@XmlEnumValue("esriGeometryPolyline")
	ESRI_GEOMETRY_POLYLINE("esriGeometryPolyline"),
	@XmlEnumValue("esriGeometryPolygon")
	ESRI_GEOMETRY_POLYGON("esriGeometryPolygon"),
	@XmlEnumValue("esriGeometryEnvelope")
	ESRI_GEOMETRY_ENVELOPE("esriGeometryEnvelope");

	private final String value;

	EsriGeometryType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriGeometryType fromValue(String v) {
		for (EsriGeometryType c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
