/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.image;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * converts an image step by step (each step changes the worker's image and returns the worker) and
 * writes it through javax.imageio. Compression names and the native-acceleration and palette flags
 * are taken and not used.
 */
public class ImageWorker {
	private RenderedImage image;

	public ImageWorker(RenderedImage image) {
		this.image = image;
	}

	public RenderedImage getRenderedImage() {
		return image;
	}

	/** Makes the samples bytes (8 bits per band). */
	public ImageWorker rescaleToBytes() {
		if (image.getSampleModel().getDataType() != DataBuffer.TYPE_BYTE) {
			image = redraw(toBuffered(image), image.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
		}
		return this;
	}

	/** Turns a palette image into one with a band per colour component. */
	public ImageWorker forceComponentColorModel() {
		if (image.getColorModel() instanceof IndexColorModel) {
			image = redraw(toBuffered(image), image.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
		}
		return this;
	}

	/** Makes a palette's alpha all-or-nothing (below 128 transparent). */
	public ImageWorker forceBitmaskIndexColorModel() {
		ColorModel cm = image.getColorModel();
		if (cm instanceof IndexColorModel && cm.getTransparency() == Transparency.TRANSLUCENT) {
			IndexColorModel icm = (IndexColorModel) cm;
			int n = icm.getMapSize();
			byte[] r = new byte[n], g = new byte[n], b = new byte[n], a = new byte[n];
			icm.getReds(r);
			icm.getGreens(g);
			icm.getBlues(b);
			icm.getAlphas(a);
			for (int i = 0; i < n; i++) {
				a[i] = (byte) ((a[i] & 0xff) < 128 ? 0 : 255);
			}
			IndexColorModel bitmask = new IndexColorModel(icm.getPixelSize(), n, r, g, b, a);
			BufferedImage src = toBuffered(image);
			image = new BufferedImage(bitmask, src.getRaster(), false, null);
		}
		return this;
	}

	public void writePNG(OutputStream out, String compression, float quality, boolean nativeAcc, boolean paletted) throws IOException {
		write(toBuffered(image), "png", out, -1);
	}

	public void writeGIF(OutputStream out, String compression, float quality) throws IOException {
		write(toBuffered(image), "gif", out, -1);
	}

	/** JPEG has no alpha: a transparent image is drawn on white first. */
	public void writeJPEG(OutputStream out, String compression, float quality, boolean nativeAcc) throws IOException {
		BufferedImage img = toBuffered(image);
		if (img.getColorModel().hasAlpha() || img.getColorModel() instanceof IndexColorModel) {
			img = redraw(img, BufferedImage.TYPE_INT_RGB);
		}
		write(img, "jpeg", out, quality);
	}

	private static void write(BufferedImage img, String format, OutputStream out, float quality) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext()) {
			throw new IOException("No " + format + " writer");
		}
		ImageWriter writer = writers.next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (quality >= 0 && param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(quality);
			}
			writer.write(null, new IIOImage(img, null, null), param);
		} finally {
			writer.dispose();
		}
	}

	static BufferedImage toBuffered(RenderedImage img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		ColorModel cm = img.getColorModel();
		WritableRaster raster = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
		img.copyData(raster);
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}

	private static BufferedImage redraw(BufferedImage src, int type) {
		BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), type);
		Graphics2D g = dst.createGraphics();
		if (type == BufferedImage.TYPE_INT_RGB) {
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, src.getWidth(), src.getHeight());
		}
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}
}
