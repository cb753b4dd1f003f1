/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriSimpleTextHorizontalAlignment {
	@XmlEnumValue("left")
	LEFT("left"),
	@XmlEnumValue("right")
	RIGHT("right"),
	@XmlEnumValue("center")
	CENTER("center"),
	@XmlEnumValue("justify")
	JUSTIFIED("justify");

	private final String value;

	EsriSimpleTextHorizontalAlignment(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriSimpleTextHorizontalAlignment fromValue(String v) {
		for (EsriSimpleTextHorizontalAlignment c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
