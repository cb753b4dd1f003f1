/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriNormalizationType {
	ESRI_NORMALIZE_BY_FIELD("esriNormalizeByField"),
	ESRI_NORMALIZE_BY_LOG("esriNormalizeByLog"),
	ESRI_NORMALIZE_BY_PERCENT_OF_TOTAL("esriNormalizeByPercentOfTotal"),
	ESRI_NORMALIZE_BY_AREA("esriNormalizeByArea"),
	ESRI_NORMALIZE_BY_NOTHING("esriNormalizeByNothing");

	private final String value;

	EsriNormalizationType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriNormalizationType fromValue(String v) {
		for (EsriNormalizationType c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
