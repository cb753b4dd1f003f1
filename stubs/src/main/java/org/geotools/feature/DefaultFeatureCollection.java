/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: simple
 * features held in a list, in the order added.
 */
public class DefaultFeatureCollection implements FeatureCollection<SimpleFeatureType, SimpleFeature> {
	private final SimpleFeatureType schema;
	private final List<SimpleFeature> features = new ArrayList<SimpleFeature>();

	public DefaultFeatureCollection(String id, SimpleFeatureType schema) {
		this.schema = schema;
	}

	public boolean add(SimpleFeature feature) {
		return features.add(feature);
	}

	public FeatureIterator<SimpleFeature> features() {
		final Iterator<SimpleFeature> it = new ArrayList<SimpleFeature>(features).iterator();
		return new FeatureIterator<SimpleFeature>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public SimpleFeature next() {
				if (!it.hasNext()) {
					throw new NoSuchElementException();
				}
				return it.next();
			}

			public void close() {
			}
		};
	}

	public SimpleFeatureType getSchema() {
		return schema;
	}

	public int size() {
		return features.size();
	}
}
