/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature.type;

import org.geotools.feature.NameImpl;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.feature.type.PropertyType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: an
 * attribute's name and type.
 */
public class AttributeDescriptorImpl implements AttributeDescriptor {
	private final Name name;
	private final PropertyType type;

	public AttributeDescriptorImpl(String name, PropertyType type) {
		this.name = new NameImpl(name);
		this.type = type;
	}

	public Name getName() {
		return name;
	}

	public String getLocalName() {
		return name.getLocalPart();
	}

	public PropertyType getType() {
		return type;
	}
}
