/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriUnits {
	ESRI_UNKNOWN_UNITS("esriUnknownUnits"),
	ESRI_INCHES("esriInches"),
	ESRI_POINTS("esriPoints"),
	ESRI_FEET("esriFeet"),
	ESRI_YARDS("esriYards"),
	ESRI_MILES("esriMiles"),
	ESRI_NAUTICAL_MILES("esriNauticalMiles"),
	ESRI_MILLIMETERS("esriMillimeters"),
	ESRI_CENTIMETERS("esriCentimeters"),
	ESRI_METERS("esriMeters"),
	ESRI_KILOMETERS("esriKilometers"),
	ESRI_DECIMAL_DEGREES("esriDecimalDegrees"),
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
