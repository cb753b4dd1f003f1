/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.geometry;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a box with its reference system (ReferencedEnvelope, Envelope2D).
 */
public interface BoundingBox {
	double getMinX();

	double getMaxX();

	double getMinY();

	double getMaxY();

	CoordinateReferenceSystem getCoordinateReferenceSystem();
}
