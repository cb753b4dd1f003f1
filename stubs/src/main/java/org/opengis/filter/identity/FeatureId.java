/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.filter.identity;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a feature identifier, "typeName.number".
 */
public interface FeatureId extends Identifier {
	String getID();
}
