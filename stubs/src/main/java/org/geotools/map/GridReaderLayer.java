/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.map;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * layer showing a raster read by a grid reader.
 */
public class GridReaderLayer extends Layer {
	protected AbstractGridCoverage2DReader reader;
	protected Style style;

	public GridReaderLayer(AbstractGridCoverage2DReader reader, Style style) {
		this.reader = reader;
		this.style = style;
	}

	public ReferencedEnvelope getBounds() {
		return reader.getOriginalEnvelope();
	}
}
