/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * the geometry value of a feature.
 */
public interface GeometryAttribute extends Property {
}
