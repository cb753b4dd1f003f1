/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriSimpleTextVerticalAlignment {
	@XmlEnumValue("baseline")
	BASELINE("baseline"),
	@XmlEnumValue("top")
	TOP("top"),
	@XmlEnumValue("middle")
	MIDDLE("middle"),
	@XmlEnumValue("bottom")
	BOTTOM("bottom");

	private final String value;

	EsriSimpleTextVerticalAlignment(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriSimpleTextVerticalAlignment fromValue(String v) {
		for (EsriSimpleTextVerticalAlignment c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
