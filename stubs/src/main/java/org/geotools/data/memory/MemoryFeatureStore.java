/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data.memory;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureStore;
import org.geotools.data.Query;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.filter.identity.FeatureId;

/**
 * Part of the GeoTools stand-in (written from this project's calls): the features of one type, held
 * in memory. Added features get the ids "typeName.1", "typeName.2", ...; reads return copies, so
 * callers may change what they get.
 */
public class MemoryFeatureStore implements FeatureStore<SimpleFeatureType, SimpleFeature> {
	private final DataStore dataStore;
	private final SimpleFeatureTypeImpl type;
	private final List<SimpleFeatureImpl> features = new ArrayList<SimpleFeatureImpl>();
	private long nextId = 1;

	public MemoryFeatureStore(DataStore dataStore, SimpleFeatureTypeImpl type) {
		this.dataStore = dataStore;
		this.type = type;
	}

	public SimpleFeatureType getSchema() {
		return type;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(Query query) throws IOException {
		// Only the query's filter is used here; its property names, maximum feature count, start
		// index and sort order are ignored, whereas GeoTools applies them to the returned
		// features.
		return getFeatures(query.getFilter());
	}

	public synchronized FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(Filter filter) throws IOException {
		DefaultFeatureCollection result = new DefaultFeatureCollection(null, type);
		for (SimpleFeatureImpl f : features) {
			if (filter == null || filter.evaluate(f)) {
				result.add(copy(f.getID(), f));
			}
		}
		return result;
	}

	public int getCount(Query query) throws IOException {
		// Since the query is cut down to its filter, this counts every match even when the query
		// sets a maximum, which GeoTools would apply.
		return getFeatures(query).size();
	}

	public synchronized ReferencedEnvelope getBounds() throws IOException {
		ReferencedEnvelope bounds = new ReferencedEnvelope(type.getCoordinateReferenceSystem());
		for (SimpleFeatureImpl f : features) {
			Object g = f.getDefaultGeometryProperty() == null ? null : f.getDefaultGeometryProperty().getValue();
			if (g instanceof Geometry) {
				bounds.expandToInclude(((Geometry) g).getEnvelopeInternal());
			}
		}
		return bounds;
	}

	public synchronized List<FeatureId> addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> collection) throws IOException {
		List<FeatureId> ids = new ArrayList<FeatureId>();
		FeatureIterator<SimpleFeature> it = collection.features();
		try {
			while (it.hasNext()) {
				SimpleFeatureImpl f = copy(type.getTypeName() + "." + nextId++, it.next());
				features.add(f);
				ids.add(new FeatureIdImpl(f.getID()));
			}
		} finally {
			it.close();
		}
		return ids;
	}

	public synchronized void modifyFeatures(Name[] names, Object[] values, Filter filter) throws IOException {
		for (SimpleFeatureImpl f : features) {
			if (filter.evaluate(f)) {
				for (int i = 0; i < names.length; i++) {
					int index = type.indexOf(names[i].getLocalPart());
					if (index < 0) {
						throw new IOException("No attribute " + names[i] + " in " + type.getTypeName());
					}
					f.setAttribute(index, values[i] instanceof Geometry ? ((Geometry) values[i]).clone() : values[i]);
				}
			}
		}
	}

	public synchronized void removeFeatures(Filter filter) throws IOException {
		for (Iterator<SimpleFeatureImpl> it = features.iterator(); it.hasNext();) {
			if (filter.evaluate(it.next())) {
				it.remove();
			}
		}
	}

	/** A copy of the feature's values (taken by attribute name) under the given id. */
	private SimpleFeatureImpl copy(String id, SimpleFeature feature) {
		Object[] values = new Object[type.getAttributeCount()];
		for (int i = 0; i < values.length; i++) {
			Object v = feature.getAttribute(type.getDescriptor(i).getName().getLocalPart());
			values[i] = v instanceof Geometry ? ((Geometry) v).clone() : v;
		}
		return new SimpleFeatureImpl(id, type, values);
	}
}
