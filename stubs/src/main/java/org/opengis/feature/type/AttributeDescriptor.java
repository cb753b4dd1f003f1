/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature.type;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * one attribute of a simple feature type.
 */
public interface AttributeDescriptor extends PropertyDescriptor {
}
