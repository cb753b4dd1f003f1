/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.referencing.crs;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a coordinate reference system known by an EPSG code (see org.geotools.referencing.CRS).
 */
public interface CoordinateReferenceSystem {
}
