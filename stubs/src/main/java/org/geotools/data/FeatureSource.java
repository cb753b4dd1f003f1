/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: reads
 * the features of one type.
 */
public interface FeatureSource<T extends FeatureType, F extends Feature> {
	T getSchema();

	DataStore getDataStore();

	FeatureCollection<T, F> getFeatures(Query query) throws IOException;

	FeatureCollection<T, F> getFeatures(Filter filter) throws IOException;

	int getCount(Query query) throws IOException;

	/** The bounds of all features (empty when there are none). */
	ReferencedEnvelope getBounds() throws IOException;
}
