/*
 * Holds a rendered map image together with the extent it covers, set and read independently
 * through plain accessors.
 */
package com.zenbetia.engine.carto;

import java.awt.image.BufferedImage;

import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * Map image together with its extent
 * 
 */
public class MapImage {
	private BufferedImage image = null;
	private ReferencedEnvelope extent = null;

	public ReferencedEnvelope getExtent() {
		return extent;
	}

	public void setExtent(ReferencedEnvelope extent) {
		this.extent = extent;
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}
}
