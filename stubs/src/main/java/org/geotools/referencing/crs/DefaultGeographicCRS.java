/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.GeographicCRS;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * geographic system (degrees; x is longitude).
 */
public class DefaultGeographicCRS extends EpsgCRS implements GeographicCRS {
	public DefaultGeographicCRS(int code) {
		super(code);
	}
}
