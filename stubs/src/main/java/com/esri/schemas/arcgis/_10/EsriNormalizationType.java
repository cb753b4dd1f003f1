/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriNormalizationType {
	@XmlEnumValue("esriNormalizeByField")
	ESRI_NORMALIZE_BY_FIELD("esriNormalizeByField"),
	@XmlEnumValue("esriNormalizeByLog")
	ESRI_NORMALIZE_BY_LOG("esriNormalizeByLog"),
	@XmlEnumValue("esriNormalizeByPercentOfTotal")
	ESRI_NORMALIZE_BY_PERCENT_OF_TOTAL("esriNormalizeByPercentOfTotal"),
	@XmlEnumValue("esriNormalizeByArea")
	ESRI_NORMALIZE_BY_AREA("esriNormalizeByArea"),
	@XmlEnumValue("esriNormalizeByNothing")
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
