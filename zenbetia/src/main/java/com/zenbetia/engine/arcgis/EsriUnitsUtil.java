package com.zenbetia.engine.arcgis;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;

/**
 * Map units of a reference system as esriUnits values.
 */
public class EsriUnitsUtil {

	private static final int ESRI_UNKNOWN_UNITS = 0;
	private static final int ESRI_METERS = 9;
	private static final int ESRI_DECIMAL_DEGREES = 11;

	/**
	 * Decimal degrees for a geographic system, metres for any other, unknown without a system.
	 */
	public static int getUnits(CoordinateReferenceSystem crs) {
		if (crs == null) {
			return ESRI_UNKNOWN_UNITS;
		}
		return crs instanceof GeographicCRS ? ESRI_DECIMAL_DEGREES : ESRI_METERS;
	}
}
