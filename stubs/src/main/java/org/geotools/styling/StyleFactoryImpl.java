/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.styling;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: makes
 * named styles.
 */
public class StyleFactoryImpl implements StyleFactory {
	public Style createStyle(String name) {
		return new StyleImpl(name);
	}
}
