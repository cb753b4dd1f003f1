/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.coverage.grid.io;

import java.io.File;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * raster format that makes readers for image files.
 */
public abstract class AbstractGridFormat {
	public AbstractGridCoverage2DReader getReader(Object source) {
		File file = source instanceof File ? (File) source : new File(String.valueOf(source));
		return new AbstractGridCoverage2DReader(file) {
		};
	}
}
