/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.map;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * shown world area, the screen area it is drawn on and the transform between them (x and y scaled
 * separately, y turned upward). Setting bounds with a reference system gives the viewport that
 * system when it has none.
 */
public class MapViewport {
	private CoordinateReferenceSystem crs;
	private ReferencedEnvelope bounds;
	private Rectangle screenArea = new Rectangle();

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}

	public void setCoordinateReferenceSystem(CoordinateReferenceSystem crs) {
		this.crs = crs;
	}

	public ReferencedEnvelope getBounds() {
		return bounds;
	}

	public void setBounds(ReferencedEnvelope bounds) {
		this.bounds = bounds;
		if (crs == null && bounds != null) {
			crs = bounds.getCoordinateReferenceSystem();
		}
	}

	public void setScreenArea(Rectangle screenArea) {
		this.screenArea = new Rectangle(screenArea);
	}

	/** World to screen; identity until bounds with an area and a screen area are set. */
	public AffineTransform getWorldToScreen() {
		AffineTransform at = new AffineTransform();
		if (bounds == null || bounds.getWidth() <= 0 || bounds.getHeight() <= 0 || screenArea.isEmpty()) {
			return at;
		}
		at.translate(screenArea.getX(), screenArea.getY());
		at.scale(screenArea.getWidth() / bounds.getWidth(), -screenArea.getHeight() / bounds.getHeight());
		at.translate(-bounds.getMinX(), -bounds.getMaxY());
		return at;
	}
}
