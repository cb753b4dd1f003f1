/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: draws
 * a map area on a graphics.
 */
public interface GTRenderer {
	void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea, AffineTransform worldToScreen);
}
