/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.geometry;

import java.awt.geom.Rectangle2D;

import org.opengis.geometry.BoundingBox;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * rectangle (x, y, width, height) with its reference system.
 */
public class Envelope2D extends Rectangle2D.Double implements BoundingBox {
	private static final long serialVersionUID = 1L;

	private final CoordinateReferenceSystem crs;

	public Envelope2D(CoordinateReferenceSystem crs, double x, double y, double width, double height) {
		super(x, y, width, height);
		this.crs = crs;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}
}
