/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.map;

import java.io.IOException;

import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * layer showing the features of a source that pass its query.
 */
public class FeatureLayer extends Layer {
	protected FeatureSource<? extends FeatureType, ? extends Feature> featureSource;
	protected Style style;
	private Query query = Query.ALL;

	public FeatureLayer(FeatureSource<? extends FeatureType, ? extends Feature> featureSource, Style style) {
		this.featureSource = featureSource;
		this.style = style;
	}

	public FeatureSource<? extends FeatureType, ? extends Feature> getFeatureSource() {
		return featureSource;
	}

	public Style getStyle() {
		return style;
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	/** The bounds of all the source's features; null when they can't be read. */
	public ReferencedEnvelope getBounds() {
		try {
			return featureSource.getBounds();
		} catch (IOException e) {
			return null;
		}
	}
}
