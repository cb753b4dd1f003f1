/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.renderer.label;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * label cache; the stand-in renderer draws no labels.
 */
public class LabelCacheImpl {
}
