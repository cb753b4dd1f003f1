/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature.type;

import java.util.Collection;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a named list of attributes, one of them the geometry.
 */
public interface FeatureType {
	Name getName();

	GeometryDescriptor getGeometryDescriptor();

	Collection<PropertyDescriptor> getDescriptors();

	CoordinateReferenceSystem getCoordinateReferenceSystem();
}
