/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter.text.cql2;

import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: reads
 * a where clause into a filter (see CQLParser for the part of the language it reads).
 */
public class CQL {
	private CQL() {
	}

	public static Filter toFilter(String cql) throws CQLException {
		return new CQLParser(cql).parse();
	}
}
