/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter.text.cql2;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: text
 * the CQL stand-in can't read.
 */
public class CQLException extends Exception {
	private static final long serialVersionUID = 1L;

	public CQLException(String message) {
		super(message);
	}
}
