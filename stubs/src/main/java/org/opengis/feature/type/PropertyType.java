/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature.type;

import java.util.List;

import org.opengis.filter.Filter;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * the Java class of an attribute and the rules its values keep (for text columns of a known width,
 * "length &lt;= width").
 */
public interface PropertyType {
	Class<?> getBinding();

	List<Filter> getRestrictions();
}
