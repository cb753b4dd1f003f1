/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature;

import org.opengis.feature.Feature;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: walks
 * the features of a collection.
 */
public interface FeatureIterator<F extends Feature> {
	boolean hasNext();

	F next();

	void close();
}
