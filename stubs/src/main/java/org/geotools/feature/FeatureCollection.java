/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature;

import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * features of one type.
 */
public interface FeatureCollection<T extends FeatureType, F extends Feature> {
	FeatureIterator<F> features();

	T getSchema();

	int size();
}
