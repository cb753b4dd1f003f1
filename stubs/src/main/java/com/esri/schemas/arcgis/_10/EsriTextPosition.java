/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriTextPosition {
	@XmlEnumValue("esriTPNormal")
	ESRI_TP_NORMAL("esriTPNormal"),
	@XmlEnumValue("esriTPSuperscript")
	ESRI_TP_SUPERSCRIPT("esriTPSuperscript"),
	@XmlEnumValue("esriTPSubscript")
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
