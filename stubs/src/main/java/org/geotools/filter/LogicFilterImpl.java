/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * filter made of child filters.
 */
public abstract class LogicFilterImpl implements Filter {
	protected final List<Filter> children;

	protected LogicFilterImpl(List<Filter> children) {
		this.children = new ArrayList<Filter>(children);
	}

	public Iterator<Filter> getFilterIterator() {
		return children.iterator();
	}

	protected String toString(String op) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < children.size(); i++) {
			sb.append(i == 0 ? "" : " " + op + " ").append(children.get(i));
		}
		return sb.append(")").toString();
	}
}
