/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * compares two values. Numbers (and text that reads as a number, when the other side is a number)
 * compare as numbers, values of one comparable class by their order, anything else as text. A null
 * value passes no comparison.
 */
public abstract class CompareFilterImpl implements Filter {
	private final Expression expression1;
	private final Expression expression2;
	private final String op;

	protected CompareFilterImpl(Expression expression1, Expression expression2, String op) {
		this.expression1 = expression1;
		this.expression2 = expression2;
		this.op = op;
	}

	public Expression getExpression1() {
		return expression1;
	}

	public Expression getExpression2() {
		return expression2;
	}

	/** Whether the comparison result (negative, zero, positive) passes. */
	protected abstract boolean passes(int comparison);

	public boolean evaluate(Object object) {
		Integer c = compare(expression1.evaluate(object), expression2.evaluate(object));
		return c != null && passes(c);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Integer compare(Object a, Object b) {
		if (a == null || b == null) {
			return null;
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return Double.compare(Double.parseDouble(a.toString().trim()), Double.parseDouble(b.toString().trim()));
			} catch (NumberFormatException e) {
				// compared as text below
			}
		}
		if (a.getClass() == b.getClass() && a instanceof Comparable) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	public String toString() {
		return "[" + expression1 + " " + op + " " + expression2 + "]";
	}
}
