/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.image.palette;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: builds
 * a palette of at most maxColors entries from the image's most frequent colours (sampled every
 * subsx/subsy pixels; colours are reduced to 5 bits a component when there are too many). Pixels
 * with alpha below the threshold get one transparent entry; every other pixel gets the nearest
 * entry.
 */
public class CustomPaletteBuilder {
	private final BufferedImage src;
	private final int maxColors;
	private final int subsx;
	private final int subsy;
	private final int alphaThreshold;
	private IndexColorModel palette;

	public CustomPaletteBuilder(RenderedImage src, int maxColors, int subsx, int subsy, int alphaThreshold) {
		this.src = toBuffered(src);
		this.maxColors = maxColors;
		this.subsx = Math.max(1, subsx);
		this.subsy = Math.max(1, subsy);
		this.alphaThreshold = alphaThreshold;
	}

	public CustomPaletteBuilder buildPalette() {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		boolean transparent = false;
		for (int y = 0; y < src.getHeight(); y += subsy) {
			for (int x = 0; x < src.getWidth(); x += subsx) {
				int argb = src.getRGB(x, y);
				if ((argb >>> 24) < alphaThreshold) {
					transparent = true;
				} else {
					counts.merge(argb & 0xffffff, 1, Integer::sum);
				}
			}
		}
		int room = maxColors - (transparent ? 1 : 0);
		if (counts.size() > room) {
			Map<Integer, Integer> reduced = new HashMap<Integer, Integer>();
			for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
				reduced.merge(e.getKey() & 0xf8f8f8, e.getValue(), Integer::sum);
			}
			counts = reduced;
		}
		List<Map.Entry<Integer, Integer>> sorted = new ArrayList<Map.Entry<Integer, Integer>>(counts.entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		int n = Math.max(1, Math.min(room, sorted.size()) + (transparent ? 1 : 0));
		byte[] r = new byte[n], g = new byte[n], b = new byte[n], a = new byte[n];
		int i = 0;
		if (transparent) {
			i = 1; // entry 0 stays transparent
		}
		for (Map.Entry<Integer, Integer> e : sorted) {
			if (i >= n) {
				break;
			}
			r[i] = (byte) (e.getKey() >> 16);
			g[i] = (byte) (e.getKey() >> 8);
			b[i] = (byte) (int) e.getKey();
			a[i++] = (byte) 255;
		}
		palette = new IndexColorModel(8, n, r, g, b, a);
		return this;
	}

	public RenderedImage getIndexedImage() {
		if (palette == null) {
			buildPalette();
		}
		return toIndexed(src, palette, alphaThreshold);
	}

	/** Each pixel as its nearest palette entry (a transparent entry for alpha below the threshold). */
	static BufferedImage toIndexed(BufferedImage img, IndexColorModel icm, int alphaThreshold) {
		BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, icm);
		int transparentIndex = -1;
		for (int i = 0; i < icm.getMapSize() && transparentIndex < 0; i++) {
			if (icm.getAlpha(i) == 0) {
				transparentIndex = i;
			}
		}
		Map<Integer, Integer> nearest = new HashMap<Integer, Integer>();
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int argb = img.getRGB(x, y);
				int index;
				if ((argb >>> 24) < alphaThreshold && transparentIndex >= 0) {
					index = transparentIndex;
				} else {
					index = nearest.computeIfAbsent(argb & 0xffffff, rgb -> nearestIndex(icm, rgb));
				}
				out.getRaster().setSample(x, y, 0, index);
			}
		}
		return out;
	}

	private static int nearestIndex(IndexColorModel icm, int rgb) {
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < icm.getMapSize(); i++) {
			if (icm.getAlpha(i) == 0) {
				continue;
			}
			long dr = icm.getRed(i) - ((rgb >> 16) & 0xff), dg = icm.getGreen(i) - ((rgb >> 8) & 0xff), db = icm.getBlue(i) - (rgb & 0xff);
			long d = dr * dr + dg * dg + db * db;
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	static BufferedImage toBuffered(RenderedImage img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		java.awt.image.ColorModel cm = img.getColorModel();
		java.awt.image.WritableRaster raster = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
		img.copyData(raster);
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}
}
