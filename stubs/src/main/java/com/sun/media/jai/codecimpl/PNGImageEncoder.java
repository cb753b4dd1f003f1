/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package com.sun.media.jai.codecimpl;

import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Small replacement for the JAI codec class of the same name, written from this project's calls:
 * encodes through the javax.imageio PNG writer, with the parameter's pHYs chunk when one is set (a
 * unit other than 1, metre, is written as "unknown"). The image keeps its own bit depth.
 */
public class PNGImageEncoder {
	private final OutputStream out;
	private final PNGEncodeParam param;

	public PNGImageEncoder(OutputStream out, PNGEncodeParam param) {
		this.out = out;
		this.param = param;
	}

	public void encode(RenderedImage image) throws IOException {
		BufferedImage img = toBuffered(image);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			ImageWriteParam wp = writer.getDefaultWriteParam();
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), wp);
			int[] dim = param == null ? null : param.getPhysicalDimension();
			if (dim != null) {
				IIOMetadataNode phys = new IIOMetadataNode("pHYs");
				phys.setAttribute("pixelsPerUnitXAxis", String.valueOf(dim[0]));
				phys.setAttribute("pixelsPerUnitYAxis", String.valueOf(dim[1]));
				phys.setAttribute("unitSpecifier", dim[2] == 1 ? "meter" : "unknown");
				IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
				root.appendChild(phys);
				metadata.mergeTree("javax_imageio_png_1.0", root);
			}
			writer.write(null, new IIOImage(img, null, metadata), wp);
		} finally {
			writer.dispose();
		}
	}

	private static BufferedImage toBuffered(RenderedImage img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		ColorModel cm = img.getColorModel();
		WritableRaster raster = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
		img.copyData(raster);
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}
}
