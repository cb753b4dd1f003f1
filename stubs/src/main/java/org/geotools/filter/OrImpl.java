/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import java.util.List;

import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: passes
 * what any child passes.
 */
public class OrImpl extends LogicFilterImpl {
	public OrImpl(List<Filter> children) {
		super(children);
	}

	public boolean evaluate(Object object) {
		for (Filter f : children) {
			if (f.evaluate(object)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return toString("OR");
	}
}
