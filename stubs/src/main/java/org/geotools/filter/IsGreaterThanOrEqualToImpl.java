/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls (made
 * by the CQL stand-in for "&gt;="): passes when the first value is greater than or equal to the
 * second.
 */
public class IsGreaterThanOrEqualToImpl extends CompareFilterImpl {
	public IsGreaterThanOrEqualToImpl(Expression expression1, Expression expression2) {
		super(expression1, expression2, ">=");
	}

	protected boolean passes(int comparison) {
		return comparison >= 0;
	}
}
