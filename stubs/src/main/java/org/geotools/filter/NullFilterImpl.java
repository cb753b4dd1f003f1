/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls (made
 * by the CQL stand-in for "IS NULL"): passes when the value is null.
 */
public class NullFilterImpl implements Filter {
	private final Expression expression;

	public NullFilterImpl(Expression expression) {
		this.expression = expression;
	}

	public boolean evaluate(Object object) {
		return expression.evaluate(object) == null;
	}

	public String toString() {
		return "[" + expression + " IS NULL]";
	}
}
