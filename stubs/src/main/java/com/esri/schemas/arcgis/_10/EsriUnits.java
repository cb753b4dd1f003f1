/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriUnits {
	@XmlEnumValue("esriUnknownUnits")
	ESRI_UNKNOWN_UNITS("esriUnknownUnits"),
	@XmlEnumValue("esriInches")
	ESRI_INCHES("esriInches"),
	@XmlEnumValue("esriPoints")
	ESRI_POINTS("esriPoints"),
	@XmlEnumValue("esriFeet")
	ESRI_FEET("esriFeet"),
	@XmlEnumValue("esriYards")
	ESRI_YARDS("esriYards"),
	@XmlEnumValue("esriMiles")
	ESRI_MILES("esriMiles"),
	@XmlEnumValue("esriNauticalMiles")
	ESRI_NAUTICAL_MILES("esriNauticalMiles"),
	@XmlEnumValue("esriMillimeters")
	ESRI_MILLIMETERS("esriMillimeters"),
	@XmlEnumValue("esriCentimeters")
	ESRI_CENTIMETERS("esriCentimeters"),
	@XmlEnumValue("esriMeters")
	ESRI_METERS("esriMeters"),
	@XmlEnumValue("esriKilometers")
	ESRI_KILOMETERS("esriKilometers"),
	@XmlEnumValue("esriDecimalDegrees")
	ESRI_DECIMAL_DEGREES("esriDecimalDegrees"),
	@XmlEnumValue("esriDecimeters")
	ESRI_DECIMETERS("esriDecimeters");

	private final String value;

	EsriUnits(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriUnits fromValue(String v) {
		for (EsriUnits c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

	/** The unit with this number, counted in the order above (9 is meters). */
	public static EsriUnits fromValue(int v) {
		return values()[v];
	}
}
