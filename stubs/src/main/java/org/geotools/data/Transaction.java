/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * stand-in's stores work without transactions.
 */
public interface Transaction {
	Transaction AUTO_COMMIT = new Transaction() {
	};
}
