/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.factory;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.FilterFactory2;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: hands
 * out the stand-in's filter factory.
 */
public final class CommonFactoryFinder {
	private static final FilterFactory2 FILTER_FACTORY = new FilterFactoryImpl();

	private CommonFactoryFinder() {
	}

	public static FilterFactory2 getFilterFactory2(Hints hints) {
		return FILTER_FACTORY;
	}
}
