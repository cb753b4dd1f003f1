/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;

/**
 * Small replacement for the JAI codec class of the same name, written from this project's calls:
 * the physical pixel size (pHYs: pixels per unit, unit 1 = metre, 0 = none) the PNG encoder writes.
 * The bit depth is kept and not used: the encoder writes the image's own.
 */
public class PNGEncodeParam {
	private int bitDepth = 8;
	private int[] physicalDimension;

	public static PNGEncodeParam getDefaultEncodeParam(RenderedImage image) {
		return new PNGEncodeParam();
	}

	public void setBitDepth(int bitDepth) {
		this.bitDepth = bitDepth;
	}

	/** {x pixels per unit, y pixels per unit, unit}, or null when not set. */
	public int[] getPhysicalDimension() {
		return physicalDimension;
	}

	public void setPhysicalDimension(int xPixelsPerUnit, int yPixelsPerUnit, int unitSpecifier) {
		this.physicalDimension = new int[] { xPixelsPerUnit, yPixelsPerUnit, unitSpecifier };
	}
}
