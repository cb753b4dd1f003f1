/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data;

import java.io.IOException;
import java.util.List;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.filter.identity.FeatureId;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: reads
 * and edits the features of one type.
 */
public interface FeatureStore<T extends FeatureType, F extends Feature> extends FeatureSource<T, F> {
	/** Adds the features under new ids and returns those ids. */
	List<FeatureId> addFeatures(FeatureCollection<T, F> features) throws IOException;

	/** Gives the features that pass the filter each named attribute's value. */
	void modifyFeatures(Name[] names, Object[] values, Filter filter) throws IOException;

	void removeFeatures(Filter filter) throws IOException;
}
