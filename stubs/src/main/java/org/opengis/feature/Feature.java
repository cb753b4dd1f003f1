/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature;

import java.util.Collection;

import org.opengis.filter.identity.FeatureId;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a feature with an id, a geometry and attribute values.
 */
public interface Feature {
	FeatureId getIdentifier();

	GeometryAttribute getDefaultGeometryProperty();

	Collection<Property> getProperties();

	/** The attribute of that name, or null. */
	Property getProperty(String name);
}
