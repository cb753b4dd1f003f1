/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Blank images for the stand-in's exports. */
class ImageFormats {
	/** File extension of an image format number as the callers number them. */
	static String extension(int format) {
		switch (format) {
		case 0:
			return "bmp";
		case 1:
			return "jpg";
		case 3:
			return "tif";
		case 6:
			return "emf";
		case 7:
			return "ps";
		case 8:
			return "pdf";
		case 9:
			return "ai";
		case 10:
			return "gif";
		default:
			return "png";
		}
	}

	/** A white image of this size in this format; no bytes for a format that is not an image. */
	static byte[] blank(int width, int height, String ext) throws java.io.IOException {
		String name = ext.equals("jpg") ? "jpeg" : ext.equals("tif") ? "tiff" : ext;
		boolean opaque = !name.equals("png") && !name.equals("gif");
		BufferedImage img = new BufferedImage(width, height, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		if (opaque) {
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(img, name, out)) {
			return new byte[0];
		}
		return out.toByteArray();
	}
}
