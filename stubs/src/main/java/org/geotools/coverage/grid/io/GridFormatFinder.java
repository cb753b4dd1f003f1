/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.coverage.grid.io;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * one format of the stand-in, for files whose suffix javax.imageio can read (png, jpg, gif, bmp,
 * tif, ...); other files are an IllegalArgumentException.
 */
public final class GridFormatFinder {
	private GridFormatFinder() {
	}

	public static AbstractGridFormat findFormat(Object source) {
		String name = source instanceof File ? ((File) source).getName() : String.valueOf(source);
		String suffix = name.substring(name.lastIndexOf('.') + 1);
		if (!ImageIO.getImageReadersBySuffix(suffix).hasNext()) {
			throw new IllegalArgumentException("No raster format for " + name);
		}
		return new AbstractGridFormat() {
		};
	}
}
