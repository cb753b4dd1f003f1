/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter.text.ecql;

import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.cql2.CQLParser;
import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: reads
 * a where clause into a filter; the same reader as CQL (see CQLParser).
 */
public class ECQL {
	private ECQL() {
	}

	public static Filter toFilter(String ecql) throws CQLException {
		return new CQLParser(ecql).parse();
	}
}
