/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.geotools.feature.NameImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * named list of attributes; the first geometry attribute is the default geometry.
 */
public class SimpleFeatureTypeImpl implements SimpleFeatureType {
	private final Name name;
	private final List<PropertyDescriptor> descriptors;
	private final CoordinateReferenceSystem crs;

	public SimpleFeatureTypeImpl(String name, List<PropertyDescriptor> descriptors, CoordinateReferenceSystem crs) {
		this.name = new NameImpl(name);
		this.descriptors = new ArrayList<PropertyDescriptor>(descriptors);
		this.crs = crs;
	}

	public Name getName() {
		return name;
	}

	public String getTypeName() {
		return name.getLocalPart();
	}

	public GeometryDescriptor getGeometryDescriptor() {
		for (PropertyDescriptor d : descriptors) {
			if (d instanceof GeometryDescriptor) {
				return (GeometryDescriptor) d;
			}
		}
		return null;
	}

	public Collection<PropertyDescriptor> getDescriptors() {
		return descriptors;
	}

	public List<AttributeDescriptor> getAttributeDescriptors() {
		List<AttributeDescriptor> list = new ArrayList<AttributeDescriptor>();
		for (PropertyDescriptor d : descriptors) {
			list.add((AttributeDescriptor) d);
		}
		return list;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}

	public int getAttributeCount() {
		return descriptors.size();
	}

	public PropertyDescriptor getDescriptor(int index) {
		return descriptors.get(index);
	}

	/** Index of the attribute of that name, or -1. */
	public int indexOf(String attributeName) {
		for (int i = 0; i < descriptors.size(); i++) {
			if (descriptors.get(i).getName().getLocalPart().equals(attributeName)) {
				return i;
			}
		}
		return -1;
	}
}
