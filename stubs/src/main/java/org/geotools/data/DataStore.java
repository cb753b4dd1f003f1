/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data;

import java.io.IOException;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * source of feature types.
 */
public interface DataStore {
	String[] getTypeNames() throws IOException;

	/** The features of that type; an IOException when the store has no such type. */
	FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(String typeName) throws IOException;
}
