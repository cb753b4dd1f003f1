/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.styling;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * style known by its name.
 */
public class StyleImpl implements Style {
	private final String name;

	public StyleImpl(String name) {
		this.name = name;
	}

	public String toString() {
		return "Style[" + name + "]";
	}
}
