/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: passes
 * what its filter does not.
 */
public class NotImpl implements Filter {
	private final Filter filter;

	public NotImpl(Filter filter) {
		this.filter = filter;
	}

	public Filter getFilter() {
		return filter;
	}

	public boolean evaluate(Object object) {
		return !filter.evaluate(object);
	}

	public String toString() {
		return "NOT " + filter;
	}
}
