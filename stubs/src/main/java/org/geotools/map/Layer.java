/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.map;

import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a map
 * layer with a title, visible and selected flags.
 */
public abstract class Layer {
	private String title;
	private boolean visible = true;
	private boolean selected = true;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public abstract ReferencedEnvelope getBounds();

	/** Called before the layer is dropped; nothing to release here. */
	public void preDispose() {
	}
}
