/*
 * Parses a CQL where clause into a GeoTools filter while carrying characters above code 255
 * through the parser. whereclauseToFilter replaces each such character with its UTF-8 bytes
 * written as hex between the markers escapeStart and escapeEnd, and parses the result with CQL.
 * decodeFilter then walks the parsed tree and turns the marked hex in literals back into the
 * original characters. The filter objects are changed in place.
 */
package com.zenbetia.engine.util.gt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.geotools.filter.AndImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.NotImpl;
import org.geotools.filter.OrImpl;
import org.geotools.filter.text.cql2.CQL;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public class FilterUtil {
	/**
	 * Codes 2 and 3 are below 256, so the markers themselves pass through the escaping loop
	 * unchanged.
	 */
	private static char escapeStart = (char) 2;
	private static char escapeEnd = (char) 3;

	public static Filter whereclauseToFilter(String whereclause) {
		Filter filter = null;
		try {
			StringBuilder sf = new StringBuilder();
			int length = whereclause.length();
			char ch;
			for (int i = 0; i < length; i++) {
				ch = whereclause.charAt(i);
				// Characters 0–255 reach CQL as they are; any other is URL-encoded as UTF-8 with
				// its % signs removed, so '中' gives "%E4%B8%AD" and is appended as escapeStart +
				// "E4B8AD" + escapeEnd.
				if (ch < 256) {
					sf.append(ch);
				} else {
					String hexString = URLEncoder.encode(String.valueOf(ch), "UTF-8").replaceAll("\\%", "");
					sf.append(String.valueOf(escapeStart) + hexString + escapeEnd);
				}
			}
			Filter parsed = CQL.toFilter(sf.toString());
			decodeFilter(parsed);
			return parsed;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filter;
	}

	/**
	 * Restores the characters that were escaped as UTF-8 hex between
	 * escapeStart and escapeEnd in the filter's literals.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private static void decodeFilter(Filter filter)
			throws UnsupportedEncodingException {
		// Negations are unwrapped and Or and And recurse into their children; only Like, equal and
		// not-equal filters have their literals decoded, and any other filter kind keeps the
		// escaped text.
		while (filter instanceof NotImpl)
			filter = ((NotImpl) filter).getFilter();

		if (filter instanceof OrImpl) {
			Iterator ch = ((OrImpl) filter).getFilterIterator();
			while (ch.hasNext())
				decodeFilter((Filter) ch.next());
		} else if (filter instanceof AndImpl) {
			Iterator ch = ((AndImpl) filter).getFilterIterator();
			while (ch.hasNext())
				decodeFilter((Filter) ch.next());
		} else if (filter instanceof LikeFilterImpl) {
			LikeFilterImpl ch = (LikeFilterImpl) filter;
			String str = decodeString(ch.getLiteral());
			ch.setLiteral(str);
		} else if (filter instanceof IsEqualsToImpl) {
			IsEqualsToImpl ch = (IsEqualsToImpl) filter;
			decodeExpression(ch.getExpression1());
			decodeExpression(ch.getExpression2());
		} else if (filter instanceof IsNotEqualToImpl) {
			IsNotEqualToImpl ch = (IsNotEqualToImpl) filter;
			decodeExpression(ch.getExpression1());
			decodeExpression(ch.getExpression2());
		}
	}

	private static void decodeExpression(Expression exp)
			throws UnsupportedEncodingException {
		// Only literal values are decoded, and the value is replaced by a String even if it was
		// not one.
		if (exp instanceof LiteralExpressionImpl) {
			LiteralExpressionImpl ch = (LiteralExpressionImpl) exp;
			String value = String.valueOf(ch.getValue());
			String decValue = decodeString(value);
			ch.setValue(decValue);
		}
	}

	private static String decodeString(String source)
			throws UnsupportedEncodingException {
		StringBuilder sf = new StringBuilder();
		int index = 0;
		int start = 0;
		int end = 0;
		int length = source.length();

		while (index < length) {
			start = source.indexOf(escapeStart, index);

			if (start < 0) {
				sf.append(source.substring(index));
				break;
			}

			// Text before each escapeStart is copied unchanged, and the hex between the markers is
			// turned back into characters.
			sf.append(source.substring(index, start));

			end = source.indexOf(escapeEnd, index);

			if (end > 0) {
				index = end + 1;
				String substr = source.substring(start + 1, end);

				StringBuilder cache = new StringBuilder();
				int len = substr.length();
				// Each pair of hex digits gets its % back so URLDecoder can rebuild the UTF-8
				// bytes: "E4B8AD" becomes "%E4%B8%AD" and then '中'.
				for (int i = 0; i < len; i += 2) {
					cache.append("%" + substr.charAt(i)
							+ substr.charAt(i + 1));
				}
				sf.append(URLDecoder.decode(cache.toString(), "UTF-8"));

			} else {
				sf.append(source.substring(index + 1));
				break;
			}
		}
		return sf.toString();
	}

}
