/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.ProjectedCRS;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * projected system (metres).
 */
public class DefaultProjectedCRS extends EpsgCRS implements ProjectedCRS {
	public DefaultProjectedCRS(int code) {
		super(code);
	}
}
