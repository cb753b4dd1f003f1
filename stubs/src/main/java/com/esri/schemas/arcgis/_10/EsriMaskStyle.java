/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriMaskStyle {
	@XmlEnumValue("esriMSNone")
	ESRI_MS_NONE("esriMSNone"),
	@XmlEnumValue("esriMSHalo")
	ESRI_MS_HALO("esriMSHalo");

	private final String value;

	EsriMaskStyle(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriMaskStyle fromValue(String v) {
		for (EsriMaskStyle c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
