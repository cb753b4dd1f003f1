/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.geotools.feature.AttributeImpl;
import org.geotools.filter.identity.FeatureIdImpl;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.filter.identity.FeatureId;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: an id
 * and one value per attribute of its type.
 */
public class SimpleFeatureImpl implements SimpleFeature {
	private final FeatureId id;
	private final SimpleFeatureTypeImpl type;
	private final Object[] values;

	public SimpleFeatureImpl(String id, SimpleFeatureTypeImpl type, Object[] values) {
		this.id = new FeatureIdImpl(id);
		this.type = type;
		// The given array is copied here, padded with nulls or cut to the attribute count;
		// GeoTools keeps the given array itself.
		this.values = Arrays.copyOf(values, type.getAttributeCount());
	}

	public FeatureId getIdentifier() {
		return id;
	}

	public String getID() {
		return id.getID();
	}

	public Name getName() {
		return type.getName();
	}

	public SimpleFeatureTypeImpl getType() {
		return type;
	}

	public SimpleFeatureTypeImpl getFeatureType() {
		return type;
	}

	public List<Object> getAttributes() {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	public Object getAttribute(String name) {
		int i = type.indexOf(name);
		return i < 0 ? null : values[i];
	}

	public void setAttribute(int index, Object value) {
		// The value is stored as given; GeoTools first converts it to the attribute's bound class.
		values[index] = value;
	}

	public GeometryAttribute getDefaultGeometryProperty() {
		GeometryDescriptor d = type.getGeometryDescriptor();
		return d == null ? null : new AttributeImpl(d, getAttribute(d.getLocalName()));
	}

	public Collection<Property> getProperties() {
		List<Property> list = new ArrayList<Property>();
		for (int i = 0; i < values.length; i++) {
			list.add(new AttributeImpl(type.getDescriptor(i), values[i]));
		}
		return list;
	}

	public Property getProperty(String name) {
		int i = type.indexOf(name);
		return i < 0 ? null : new AttributeImpl(type.getDescriptor(i), values[i]);
	}

	public String toString() {
		return "SimpleFeature:" + id + Arrays.toString(values);
	}
}
