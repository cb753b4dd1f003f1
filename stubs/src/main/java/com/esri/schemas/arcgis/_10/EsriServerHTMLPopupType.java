/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriServerHTMLPopupType {
	@XmlEnumValue("esriServerHTMLPopupTypeNone")
	ESRI_SERVER_HTML_POPUP_TYPE_NONE("esriServerHTMLPopupTypeNone"),
	@XmlEnumValue("esriServerHTMLPopupTypeAsURL")
	ESRI_SERVER_HTML_POPUP_TYPE_AS_URL("esriServerHTMLPopupTypeAsURL"),
	@XmlEnumValue("esriServerHTMLPopupTypeAsHTMLText")
	ESRI_SERVER_HTML_POPUP_TYPE_AS_HTML_TEXT("esriServerHTMLPopupTypeAsHTMLText");

	private final String value;

	EsriServerHTMLPopupType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriServerHTMLPopupType fromValue(String v) {
		for (EsriServerHTMLPopupType c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
