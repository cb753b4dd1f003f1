/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import java.util.regex.Pattern;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * matches a value's text against a pattern where "%" stands for any text, "_" for one character and
 * "\\" escapes the next character.
 */
public class LikeFilterImpl implements Filter {
	private final Expression expression;
	private String literal;
	private final boolean matchCase;

	public LikeFilterImpl(Expression expression, String literal, boolean matchCase) {
		this.expression = expression;
		this.literal = literal;
		this.matchCase = matchCase;
	}

	public Expression getExpression() {
		return expression;
	}

	public String getLiteral() {
		return literal;
	}

	public void setLiteral(String literal) {
		this.literal = literal;
	}

	public boolean evaluate(Object object) {
		Object value = expression.evaluate(object);
		if (value == null || literal == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < literal.length(); i++) {
			char c = literal.charAt(i);
			if (c == '\\' && i + 1 < literal.length()) {
				regex.append(Pattern.quote(String.valueOf(literal.charAt(++i))));
			} else if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		int flags = Pattern.DOTALL | (matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return Pattern.compile(regex.toString(), flags).matcher(value.toString()).matches();
	}

	public String toString() {
		return "[" + expression + (matchCase ? " LIKE '" : " ILIKE '") + literal + "']";
	}
}
