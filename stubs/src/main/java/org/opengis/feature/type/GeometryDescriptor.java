/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature.type;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * the geometry attribute of a feature type.
 */
public interface GeometryDescriptor extends PropertyDescriptor {
	String getLocalName();

	GeometryType getType();
}
