/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.image.palette;

import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: maps
 * an image onto a given palette (nearest entry; a transparent entry for fully transparent pixels).
 */
public class InverseColorMapOp {
	private final IndexColorModel palette;

	public InverseColorMapOp(IndexColorModel palette) {
		this.palette = palette;
	}

	public RenderedImage filterRenderedImage(RenderedImage image) {
		return CustomPaletteBuilder.toIndexed(CustomPaletteBuilder.toBuffered(image), palette, 1);
	}
}
