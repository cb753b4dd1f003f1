/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.factory;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * default (empty) hints.
 */
public final class GeoTools {
	private GeoTools() {
	}

	public static Hints getDefaultHints() {
		return new Hints();
	}
}
