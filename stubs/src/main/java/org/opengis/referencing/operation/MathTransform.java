/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.referencing.operation;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * transforms coordinates from one reference system to another.
 */
public interface MathTransform {

	/** Transforms numPts (x,y) pairs from src to dst (they may be the same array). */
	void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) throws TransformException;
}
