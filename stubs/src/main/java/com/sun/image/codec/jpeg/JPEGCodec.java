/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Small replacement for the old Sun JPEG codec class of the same name, written from this project's
 * calls: makes encode parameters and encoders (see JPEGImageEncoder).
 */
public final class JPEGCodec {
	private JPEGCodec() {
	}

	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out, JPEGEncodeParam param) {
		return new JPEGImageEncoder(out, param);
	}
}
