/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriServerPolygonLabelPlacementType {
	@XmlEnumValue("esriServerPolygonPlacementAlwaysHorizontal")
	ESRI_SERVER_POLYGON_PLACEMENT_ALWAYS_HORIZONTAL("esriServerPolygonPlacementAlwaysHorizontal");

	private final String value;

	EsriServerPolygonLabelPlacementType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriServerPolygonLabelPlacementType fromValue(String v) {
		for (EsriServerPolygonLabelPlacementType c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
