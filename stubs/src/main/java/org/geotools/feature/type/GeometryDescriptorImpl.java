/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature.type;

import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * geometry attribute's name and type.
 */
public class GeometryDescriptorImpl extends AttributeDescriptorImpl implements GeometryDescriptor {
	public GeometryDescriptorImpl(String name, GeometryType type) {
		super(name, type);
	}

	public GeometryType getType() {
		return (GeometryType) super.getType();
	}
}
