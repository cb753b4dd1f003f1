/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter.identity;

import org.opengis.filter.identity.FeatureId;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * feature id; equal when the text is equal.
 */
public class FeatureIdImpl implements FeatureId {
	private final String id;

	public FeatureIdImpl(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public boolean equals(Object o) {
		return o instanceof FeatureId && id.equals(((FeatureId) o).getID());
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
