/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data.memory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls (the
 * base of the stand-in's shapefile and JDBC stores): feature types whose features are held in
 * memory; a store starts empty and keeps what is added.
 */
public class MemoryDataStore implements DataStore {
	private final Map<String, MemoryFeatureStore> types = new LinkedHashMap<String, MemoryFeatureStore>();

	public synchronized String[] getTypeNames() throws IOException {
		return types.keySet().toArray(new String[0]);
	}

	public synchronized FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(String typeName) throws IOException {
		MemoryFeatureStore fs = types.get(typeName);
		if (fs == null) {
			SimpleFeatureTypeImpl type = readSchema(typeName);
			if (type == null) {
				throw new IOException("Schema '" + typeName + "' does not exist.");
			}
			fs = new MemoryFeatureStore(this, type);
			types.put(typeName, fs);
		}
		return fs;
	}

	/** The type of that name when the store can find it elsewhere; null here. */
	protected SimpleFeatureTypeImpl readSchema(String typeName) throws IOException {
		return null;
	}
}
