/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Part of the GeoTools stand-in (written from this project's calls): a reference system known only
 * by its EPSG code; equal when the code is equal.
 */
public abstract class EpsgCRS implements CoordinateReferenceSystem {
	private final int code;

	protected EpsgCRS(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public boolean equals(Object o) {
		return o instanceof EpsgCRS && ((EpsgCRS) o).code == code;
	}

	public int hashCode() {
		return code;
	}

	public String toString() {
		return "EPSG:" + code;
	}
}
