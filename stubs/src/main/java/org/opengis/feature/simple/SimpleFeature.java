/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.Feature;
import org.opengis.feature.type.Name;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a feature whose values follow its type's attribute order.
 */
public interface SimpleFeature extends Feature {
	/** The name of the feature's type. */
	Name getName();

	SimpleFeatureType getType();

	SimpleFeatureType getFeatureType();

	/** Values in the type's attribute order. */
	List<Object> getAttributes();

	/** The value of that attribute, or null. */
	Object getAttribute(String name);
}
