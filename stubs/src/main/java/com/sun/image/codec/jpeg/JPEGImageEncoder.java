/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package com.sun.image.codec.jpeg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small replacement for the old Sun JPEG codec class of the same name, written from this project's
 * calls: encodes through the javax.imageio JPEG writer and writes the parameter's JFIF density.
 * JPEG has no alpha: a transparent image is drawn on white first.
 */
public class JPEGImageEncoder {
	private final OutputStream out;
	private final JPEGEncodeParam param;

	JPEGImageEncoder(OutputStream out, JPEGEncodeParam param) {
		this.out = out;
		this.param = param;
	}

	public void encode(BufferedImage image) throws IOException {
		BufferedImage rgb = image;
		if (image.getType() != BufferedImage.TYPE_INT_RGB && image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
			rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			ImageWriteParam wp = writer.getDefaultWriteParam();
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(rgb), wp);
			String format = "javax_imageio_jpeg_image_1.0";
			Node tree = metadata.getAsTree(format);
			Element jfif = find(tree, "app0JFIF");
			if (jfif != null) {
				jfif.setAttribute("resUnits", String.valueOf(param.getDensityUnit()));
				jfif.setAttribute("Xdensity", String.valueOf(param.getXDensity()));
				jfif.setAttribute("Ydensity", String.valueOf(param.getYDensity()));
				metadata.setFromTree(format, tree);
			}
			writer.write(null, new IIOImage(rgb, null, metadata), wp);
		} finally {
			writer.dispose();
		}
	}

	private static Element find(Node node, String name) {
		if (name.equals(node.getNodeName())) {
			return (Element) node;
		}
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			Element e = find(c, name);
			if (e != null) {
				return e;
			}
		}
		return null;
	}
}
