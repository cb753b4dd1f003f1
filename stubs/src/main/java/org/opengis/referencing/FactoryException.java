/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.referencing;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a code or transform the stand-in does not know.
 */
public class FactoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public FactoryException(String message) {
		super(message);
	}
}
