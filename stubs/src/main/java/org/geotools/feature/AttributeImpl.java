/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature;

import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyDescriptor;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: one
 * attribute value of a feature with its descriptor (also the geometry value).
 */
public class AttributeImpl implements GeometryAttribute {
	private final PropertyDescriptor descriptor;
	private final Object value;

	public AttributeImpl(PropertyDescriptor descriptor, Object value) {
		this.descriptor = descriptor;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public Name getName() {
		return descriptor.getName();
	}

	public PropertyDescriptor getDescriptor() {
		return descriptor;
	}
}
