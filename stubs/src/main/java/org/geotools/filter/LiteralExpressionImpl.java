/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * fixed value.
 */
public class LiteralExpressionImpl implements Expression {
	private Object value;

	public LiteralExpressionImpl(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object evaluate(Object object) {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
