/*
 * Builds solid-colour images in memory, encodes them as PNG bytes, passes them through ImageUtil
 * or ImgConverter, and decodes the result to check single pixels. The three private helpers form
 * that path: image fills a picture, png encodes it, and rgb decodes bytes through
 * ImageUtil.ByteToBufferedImage. Every pixel check therefore also relies on that decoder. The
 * tests share no state; only the conversion test touches disk, in a JUnit temporary directory.
 */
package com.zenbetia.map.tile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.map.ImgConverter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Image helpers: format conversion of a file (ImgConverter), and ImageUtil's near-white
 * transparency, cutting, tile merging, layer overlay, rotated size and Base64 text.
 */
class ImageUtilTest {

	/**
	 * TYPE_INT_ARGB keeps an alpha channel, which the transparency and merge checks read back
	 * through the top eight bits of getRGB.
	 */
	private static BufferedImage image(int w, int h, Color c) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, c.getRGB());
		return img;
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * getRGB returns packed ARGB, so callers shift it right by 24 to read alpha.
	 */
	private static int rgb(byte[] data, int x, int y) {
		return ImageUtil.ByteToBufferedImage(data).getRGB(x, y);
	}

	@Test
	void fileIsConvertedToAnotherFormat(@TempDir File dir) throws IOException {
		File src = new File(dir, "a.png");
		// TYPE_INT_RGB gives an image without alpha, which the JDK's BMP writer needs.
		BufferedImage img = new BufferedImage(6, 3, BufferedImage.TYPE_INT_RGB);
		// Every other pixel stays black, so finding red at (1,1) shows that pixels keep their
		// places.
		img.setRGB(1, 1, Color.RED.getRGB());
		ImageIO.write(img, "png", src);
		File dest = new File(dir, "a.bmp");
		ImgConverter.convert(src.getPath(), "bmp", dest.getPath());
		BufferedImage back = ImageIO.read(dest);
		// Width 6 differs from height 3, so a swapped size would fail here.
		assertEquals(6, back.getWidth());
		assertEquals(Color.RED.getRGB(), back.getRGB(1, 1));
	}

	@Test
	void imagesAreMadeTransparentCutMergedAndOverlaid() throws IOException {
		// near white (each channel above 225) becomes nearly transparent, other colours stay opaque
		BufferedImage mixed = image(2, 1, new Color(240, 250, 230));
		// A red channel of exactly 225 is not above the limit, so this pixel keeps alpha 255,
		// while (240,250,230) at x 0 clears it.
		mixed.setRGB(1, 0, new Color(225, 255, 255).getRGB());
		byte[] alpha = ImageUtil.transferAlpha(mixed);
		// Up to 2 is allowed because near white is made nearly, not fully, transparent.
		assertTrue((rgb(alpha, 0, 0) >>> 24) <= 2);
		assertEquals(255, rgb(alpha, 1, 0) >>> 24);

		BufferedImage halves = image(4, 2, Color.BLUE);
		halves.setRGB(3, 1, Color.GREEN.getRGB());
		// Pixel (1,0) of the cut is source pixel (2+1, 1+0) = (3,1), the green one.
		byte[] cut = ImageUtil.cutImage(png(halves), 2, 1, 2, 1, "png");
		assertEquals(2, ImageUtil.ByteToBufferedImage(cut).getWidth());
		assertEquals(Color.GREEN.getRGB(), rgb(cut, 1, 0));

		// tile [i][j] is drawn at (width·j, height·i); a missing tile leaves a transparent cell
		byte[][][] tiles = { { png(image(3, 2, Color.RED)), null }, { null, png(image(3, 2, Color.BLUE)) } };
		// With 3 by 2 tiles, (2,1) lies in tile [0][0]; (3,2) lies in column 1, row 1, tile
		// [1][1]; and (4,0) lies in tile [0][1], which is null.
		byte[] merged = ImageUtil.mergeImage(6, 4, 3, 2, "png", 2, 2, tiles, 0);
		assertEquals(Color.RED.getRGB(), rgb(merged, 2, 1));
		assertEquals(Color.BLUE.getRGB(), rgb(merged, 3, 2));
		assertEquals(0, rgb(merged, 4, 0) >>> 24);
		// (5,3) is the last pixel of tile [1][1], so this variant also lays out a 6 by 4 canvas
		// without being given its size.
		assertEquals(Color.BLUE.getRGB(), ImageUtil.mergeImage2BufferImage(3, 2, "png", 2, 2, tiles, 0).getRGB(5, 3));

		// later layers cover earlier ones
		ImageUtil.OverInfo under = new ImageUtil.OverInfo();
		under.imageData = png(image(4, 4, Color.RED));
		ImageUtil.OverInfo over = new ImageUtil.OverInfo();
		over.imageData = png(image(2, 2, Color.BLUE));
		// y stays 0, so blue covers x 2 to 3 and y 0 to 1. That leaves (1,1) red and (3,1) blue.
		over.x = 2;
		byte[] layered = ImageUtil.overImage(4, 4, Arrays.asList(under, over), "png");
		assertEquals(Color.RED.getRGB(), rgb(layered, 1, 1));
		assertEquals(Color.BLUE.getRGB(), rgb(layered, 3, 1));
	}

	@Test
	void rotatedSizeAndBase64Text() throws IOException {
		assertEquals(new Rectangle(140, 140), ImageUtil.CalcRotatedSize(new Rectangle(100, 100), 45));
		// an odd multiple of 90 swaps width and height
		assertEquals(new Rectangle(50, 100), ImageUtil.CalcRotatedSize(new Rectangle(100, 50), 90));

		// The round trip is compared byte for byte, so decoding must return exactly the encoded
		// bytes, not a re-encoded image.
		byte[] data = png(image(20, 20, Color.ORANGE));
		assertArrayEquals(data, ImageUtil.base64ToImage(ImageUtil.imageToBase64(data)));
	}
}
