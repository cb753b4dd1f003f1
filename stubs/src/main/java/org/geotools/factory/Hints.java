/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.factory;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * factory hints; the stand-in's factories take none.
 */
public class Hints {
}
