/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.geometry;

import java.awt.geom.Point2D;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * position with public x and y.
 */
public class DirectPosition2D extends Point2D.Double {
	private static final long serialVersionUID = 1L;

	public DirectPosition2D() {
	}
}
