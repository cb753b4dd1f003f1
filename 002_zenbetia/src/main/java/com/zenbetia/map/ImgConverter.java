package com.zenbetia.map;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * All failures, including an unreadable or unsupported source, are printed and swallowed. The
 * caller gets no signal.
 */
public class ImgConverter {
	public static void convert(String src,
			String formatName, String dest) {
		try {
			File f = new File(src);
			f.canRead();
			BufferedImage img = ImageIO.read(f);
			ImageIO.write(img, formatName, new File(dest));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
