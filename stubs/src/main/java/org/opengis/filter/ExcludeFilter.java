/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.filter;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * passes no object.
 */
public final class ExcludeFilter implements Filter {
	ExcludeFilter() {
	}

	public boolean evaluate(Object object) {
		return false;
	}

	public String toString() {
		return "EXCLUDE";
	}
}
