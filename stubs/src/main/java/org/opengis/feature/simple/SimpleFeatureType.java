/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.feature.simple;

import org.opengis.feature.type.FeatureType;
import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * a flat feature type.
 */
public interface SimpleFeatureType extends FeatureType {
	String getTypeName();

	List<AttributeDescriptor> getAttributeDescriptors();
}
