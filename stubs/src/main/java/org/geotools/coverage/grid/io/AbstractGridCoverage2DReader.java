/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.coverage.grid.io;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: reads
 * an image file's size through javax.imageio; its envelope is the pixel extent (0..width,
 * 0..height, no reference system); world files are not read.
 */
public abstract class AbstractGridCoverage2DReader {
	private final File file;
	private ReferencedEnvelope envelope;

	protected AbstractGridCoverage2DReader(File file) {
		this.file = file;
	}

	public synchronized ReferencedEnvelope getOriginalEnvelope() {
		if (envelope == null) {
			try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
				Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
				if (readers == null || !readers.hasNext()) {
					return null;
				}
				ImageReader reader = readers.next();
				try {
					reader.setInput(in);
					envelope = new ReferencedEnvelope(0, reader.getWidth(0), 0, reader.getHeight(0), null);
				} finally {
					reader.dispose();
				}
			} catch (IOException e) {
				return null;
			}
		}
		return envelope;
	}

	public void dispose() {
	}
}
