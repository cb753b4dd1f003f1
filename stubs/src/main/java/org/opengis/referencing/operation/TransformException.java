/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.referencing.operation;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a point that can't be transformed.
 */
public class TransformException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransformException(String message) {
		super(message);
	}
}
