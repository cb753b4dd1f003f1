/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

import org.geotools.factory.Hints;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * plain JTS geometry factory.
 */
public final class JTSFactoryFinder {
	private JTSFactoryFinder() {
	}

	public static GeometryFactory getGeometryFactory(Hints hints) {
		return new GeometryFactory();
	}
}
