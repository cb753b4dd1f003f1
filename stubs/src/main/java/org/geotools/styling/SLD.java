/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.styling;

import org.opengis.feature.type.FeatureType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * simple style for a feature type.
 */
public final class SLD {
	private SLD() {
	}

	public static Style createSimpleStyle(FeatureType type) {
		return new StyleImpl(type.getName().getLocalPart());
	}
}
