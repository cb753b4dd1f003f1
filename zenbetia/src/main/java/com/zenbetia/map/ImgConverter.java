/*
 * Static ImageIO helpers that re-encode an image file into another format or turn an in-memory
 * Image into PNG bytes.
 */
package com.zenbetia.map;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImgConverter {
	public static void convert(String src,
			String formatName, String dest) {
		try {
			File f = new File(src);
			f.canRead();
			// ImageIO.read gives null for an unsupported format, which makes write throw; that,
			// like any error here, is only printed.
			BufferedImage img = ImageIO.read(f);
			ImageIO.write(img, formatName, new File(dest));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image as PNG bytes; an image that is not a BufferedImage is drawn into one first.
	 */
	public static byte[] convertToBytes(Image image) throws IOException {
		BufferedImage img;
		if (image instanceof BufferedImage) {
			img = (BufferedImage) image;
		} else {
			// The image must be loaded, since a width or height of -1 from getWidth(null) or
			// getHeight(null) makes this constructor throw.
			img = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			img.getGraphics().drawImage(image, 0, 0, null);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
