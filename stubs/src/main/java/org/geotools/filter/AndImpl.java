/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import java.util.List;

import org.opengis.filter.And;
import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: passes
 * what every child passes (all, when it has none).
 */
public class AndImpl extends LogicFilterImpl implements And {
	public AndImpl(List<Filter> children) {
		super(children);
	}

	public boolean evaluate(Object object) {
		for (Filter f : children) {
			if (!f.evaluate(object)) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		return toString("AND");
	}
}
