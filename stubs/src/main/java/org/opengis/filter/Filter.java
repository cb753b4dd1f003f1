/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.filter;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a test on a feature. INCLUDE passes all, EXCLUDE none.
 */
public interface Filter {
	Filter INCLUDE = new IncludeFilter();

	Filter EXCLUDE = new ExcludeFilter();

	boolean evaluate(Object object);
}
