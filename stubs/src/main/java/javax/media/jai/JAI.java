/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Small replacement for the JAI class of the same name, written from this project's calls: only the
 * "encode" operation (image, output stream, format name), handed to javax.imageio. Other operations
 * and unknown formats are an IllegalArgumentException.
 */
public final class JAI {
	private JAI() {
	}

	public static RenderedImage create(String opName, Object image, Object output, Object format, Object param) {
		if (!"encode".equalsIgnoreCase(opName)) {
			throw new IllegalArgumentException("Operation " + opName + " is not available");
		}
		RenderedImage ri = (RenderedImage) image;
		BufferedImage img;
		if (ri instanceof BufferedImage) {
			img = (BufferedImage) ri;
		} else {
			ColorModel cm = ri.getColorModel();
			WritableRaster raster = cm.createCompatibleWritableRaster(ri.getWidth(), ri.getHeight());
			ri.copyData(raster);
			img = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
		}
		try {
			if (!ImageIO.write(img, String.valueOf(format), (OutputStream) output)) {
				throw new IllegalArgumentException("No writer for format " + format);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return ri;
	}
}
