/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature.simple;

import java.util.UUID;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * collects attribute values by name and makes a feature of the type (the types are the stand-in's
 * SimpleFeatureTypeImpl). A null id gets a new "fid-..." id.
 */
public class SimpleFeatureBuilder {
	private final SimpleFeatureTypeImpl type;
	private Object[] values;

	public SimpleFeatureBuilder(SimpleFeatureType type) {
		this.type = (SimpleFeatureTypeImpl) type;
		this.values = new Object[this.type.getAttributeCount()];
	}

	/** Sets the value of the attribute of that name; other names are an IllegalArgumentException. */
	public void set(String name, Object value) {
		int i = type.indexOf(name);
		if (i < 0) {
			throw new IllegalArgumentException("No attribute " + name + " in " + type.getTypeName());
		}
		values[i] = value;
	}

	public SimpleFeature buildFeature(String id) {
		SimpleFeature f = new SimpleFeatureImpl(id == null ? "fid-" + UUID.randomUUID() : id, type, values);
		values = new Object[type.getAttributeCount()];
		return f;
	}
}
