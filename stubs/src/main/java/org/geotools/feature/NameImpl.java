/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature;

import org.opengis.feature.type.Name;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a name
 * without namespace.
 */
public class NameImpl implements Name {
	private final String local;

	public NameImpl(String local) {
		this.local = local;
	}

	public String getLocalPart() {
		return local;
	}

	public boolean equals(Object o) {
		return o instanceof Name && String.valueOf(local).equals(((Name) o).getLocalPart());
	}

	public int hashCode() {
		return String.valueOf(local).hashCode();
	}

	public String toString() {
		return local;
	}
}
