/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriTextPosition {
	ESRI_TP_NORMAL("esriTPNormal"),
	ESRI_TP_SUPERSCRIPT("esriTPSuperscript"),
	ESRI_TP_SUBSCRIPT("esriTPSubscript");

	private final String value;

	EsriTextPosition(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriTextPosition fromValue(String v) {
		for (EsriTextPosition c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
