/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.renderer.lite;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Map;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContent;
import org.geotools.renderer.GTRenderer;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: keeps
 * its map content and hints and paints nothing (there is no renderer here), so a map image is its
 * background.
 */
public class StreamingRenderer implements GTRenderer {
	private RenderingHints java2DHints;
	private MapContent mapContent;
	private Map<Object, Object> rendererHints;

	public void setJava2DHints(RenderingHints hints) {
		this.java2DHints = hints;
	}

	public void setMapContent(MapContent mapContent) {
		this.mapContent = mapContent;
	}

	public Map<Object, Object> getRendererHints() {
		return rendererHints;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setRendererHints(Map hints) {
		this.rendererHints = hints;
	}

	public void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea, AffineTransform worldToScreen) {
	}
}
