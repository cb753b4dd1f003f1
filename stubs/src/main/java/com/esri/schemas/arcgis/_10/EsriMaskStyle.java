/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriMaskStyle {
	ESRI_MS_NONE("esriMSNone"),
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
