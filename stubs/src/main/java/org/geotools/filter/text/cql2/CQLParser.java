/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter.text.cql2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.filter.AndImpl;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsGreaterThanOrEqualToImpl;
import org.geotools.filter.IsLessThenImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.NotImpl;
import org.geotools.filter.NullFilterImpl;
import org.geotools.filter.OrImpl;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/**
 * Part of the GeoTools stand-in (written from this project's where clauses, not from the library):
 * reads the where clauses the project builds into the stand-in's filters. It reads OR, AND, NOT,
 * parentheses, INCLUDE, EXCLUDE, the comparisons = &lt;&gt; != &lt; &lt;= &gt; &gt;=, [NOT] LIKE
 * and ILIKE (pattern '%' and '_'), [NOT] IN (...) (an OR of equals), [NOT] BETWEEN a AND b, IS
 * [NOT] NULL. Operands are attribute names (ASCII letters, digits and '_', or in double quotes),
 * 'text' ('' for a quote), numbers and TRUE/FALSE. Anything else is a CQLException.
 */
public class CQLParser {
	private static final List<String> KEYWORDS = Arrays.asList("AND", "OR", "NOT", "LIKE", "ILIKE", "IS", "NULL", "IN",
			"BETWEEN", "INCLUDE", "EXCLUDE", "TRUE", "FALSE");

	private final String text;
	private final List<String[]> tokens = new ArrayList<String[]>(); // {kind, text}: W word, K keyword, S string, N number, O operator
	private int pos;

	public CQLParser(String text) {
		this.text = text;
	}

	public Filter parse() throws CQLException {
		if (text == null) {
			throw new CQLException("no text");
		}
		tokenize();
		Filter f = or();
		if (pos < tokens.size()) {
			throw error("unexpected '" + tokens.get(pos)[1] + "'");
		}
		return f;
	}

	private void tokenize() throws CQLException {
		int i = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder();
				int j = i + 1;
				while (true) {
					if (j >= n) {
						throw error("unclosed quote");
					}
					if (text.charAt(j) == c) {
						if (j + 1 < n && text.charAt(j + 1) == c) {
							sb.append(c);
							j += 2;
							continue;
						}
						break;
					}
					sb.append(text.charAt(j++));
				}
				tokens.add(new String[] { c == '\'' ? "S" : "W", sb.toString() });
				i = j + 1;
			} else if (isDigit(c) || (c == '.' && i + 1 < n && isDigit(text.charAt(i + 1)))) {
				int j = i;
				while (j < n && (isDigit(text.charAt(j)) || text.charAt(j) == '.')) {
					j++;
				}
				if (j < n && (text.charAt(j) == 'e' || text.charAt(j) == 'E')) {
					j++;
					if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
						j++;
					}
					while (j < n && isDigit(text.charAt(j))) {
						j++;
					}
				}
				tokens.add(new String[] { "N", text.substring(i, j) });
				i = j;
			} else if (isLetter(c)) {
				int j = i;
				while (j < n && (isLetter(text.charAt(j)) || isDigit(text.charAt(j)))) {
					j++;
				}
				String w = text.substring(i, j);
				tokens.add(new String[] { KEYWORDS.contains(w.toUpperCase()) ? "K" : "W", KEYWORDS.contains(w.toUpperCase()) ? w.toUpperCase() : w });
				i = j;
			} else {
				String two = i + 1 < n ? text.substring(i, i + 2) : "";
				if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=")) {
					tokens.add(new String[] { "O", two });
					i += 2;
				} else if ("=<>(),-+".indexOf(c) >= 0) {
					tokens.add(new String[] { "O", String.valueOf(c) });
					i++;
				} else {
					throw error("unexpected character '" + c + "'");
				}
			}
		}
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
	}

	private CQLException error(String message) {
		return new CQLException(message + " in: " + text);
	}

	private boolean accept(String kindOrText) {
		if (pos < tokens.size() && (tokens.get(pos)[0].equals("K") || tokens.get(pos)[0].equals("O"))
				&& tokens.get(pos)[1].equals(kindOrText)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String s) throws CQLException {
		if (!accept(s)) {
			throw error("expected " + s);
		}
	}

	private Filter or() throws CQLException {
		List<Filter> list = new ArrayList<Filter>();
		list.add(and());
		while (accept("OR")) {
			list.add(and());
		}
		return list.size() == 1 ? list.get(0) : new OrImpl(list);
	}

	private Filter and() throws CQLException {
		List<Filter> list = new ArrayList<Filter>();
		list.add(not());
		while (accept("AND")) {
			list.add(not());
		}
		return list.size() == 1 ? list.get(0) : new AndImpl(list);
	}

	private Filter not() throws CQLException {
		if (accept("NOT")) {
			return new NotImpl(not());
		}
		if (accept("(")) {
			Filter f = or();
			expect(")");
			return f;
		}
		if (accept("INCLUDE")) {
			return Filter.INCLUDE;
		}
		if (accept("EXCLUDE")) {
			return Filter.EXCLUDE;
		}
		return predicate();
	}

	private Filter predicate() throws CQLException {
		Expression left = operand();
		String[] ops = { "=", "<>", "!=", "<", "<=", ">", ">=" };
		for (String op : ops) {
			if (accept(op)) {
				return compare(op, left, operand());
			}
		}
		if (accept("IS")) {
			boolean negate = accept("NOT");
			expect("NULL");
			return negate(negate, new NullFilterImpl(left));
		}
		boolean negate = accept("NOT");
		if (accept("LIKE") || accept("ILIKE")) {
			boolean matchCase = !tokens.get(pos - 1)[1].equals("ILIKE");
			if (pos >= tokens.size() || !tokens.get(pos)[0].equals("S")) {
				throw error("expected a 'pattern'");
			}
			return negate(negate, new LikeFilterImpl(left, tokens.get(pos++)[1], matchCase));
		}
		if (accept("IN")) {
			expect("(");
			List<Filter> list = new ArrayList<Filter>();
			do {
				list.add(new IsEqualsToImpl(left, operand()));
			} while (accept(","));
			expect(")");
			return negate(negate, list.size() == 1 ? list.get(0) : new OrImpl(list));
		}
		// This stub turns BETWEEN into an AND of two filters on the same left operand: one for >=
		// low and one for <= high. GeoTools instead gives a single PropertyIsBetween filter. Code
		// that checks the filter's type therefore sees an AndImpl here, and NOT BETWEEN wraps that
		// AND in a NotImpl.
		if (accept("BETWEEN")) {
			Expression low = operand();
			expect("AND");
			Expression high = operand();
			return negate(negate, new AndImpl(Arrays.<Filter>asList(new IsGreaterThanOrEqualToImpl(left, low),
					new IsLessThenOrEqualToImpl(left, high))));
		}
		throw error("expected a comparison");
	}

	private static Filter negate(boolean negate, Filter f) {
		return negate ? new NotImpl(f) : f;
	}

	private static Filter compare(String op, Expression left, Expression right) {
		switch (op) {
		case "=":
			return new IsEqualsToImpl(left, right);
		case "<":
			return new IsLessThenImpl(left, right);
		case "<=":
			return new IsLessThenOrEqualToImpl(left, right);
		case ">":
			return new IsGreaterThanImpl(left, right);
		case ">=":
			return new IsGreaterThanOrEqualToImpl(left, right);
		default:
			return new IsNotEqualToImpl(left, right);
		}
	}

	private Expression operand() throws CQLException {
		if (pos >= tokens.size()) {
			throw error("expected a value");
		}
		String[] t = tokens.get(pos++);
		if (t[0].equals("W")) {
			return new AttributeExpressionImpl(t[1]);
		}
		if (t[0].equals("S")) {
			return new LiteralExpressionImpl(t[1]);
		}
		if (t[0].equals("N")) {
			return new LiteralExpressionImpl(number(t[1], false));
		}
		if (t[0].equals("O") && (t[1].equals("-") || t[1].equals("+")) && pos < tokens.size() && tokens.get(pos)[0].equals("N")) {
			return new LiteralExpressionImpl(number(tokens.get(pos++)[1], t[1].equals("-")));
		}
		if (t[0].equals("K") && (t[1].equals("TRUE") || t[1].equals("FALSE"))) {
			return new LiteralExpressionImpl(Boolean.valueOf(t[1]));
		}
		throw error("unexpected '" + t[1] + "'");
	}

	private Object number(String s, boolean minus) throws CQLException {
		String v = minus ? "-" + s : s;
		try {
			if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
				return Long.valueOf(v);
			}
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			throw error("bad number " + v);
		}
	}
}
