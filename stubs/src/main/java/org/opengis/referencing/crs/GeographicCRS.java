/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.referencing.crs;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a system in degrees of longitude and latitude.
 */
public interface GeographicCRS extends CoordinateReferenceSystem {
}
