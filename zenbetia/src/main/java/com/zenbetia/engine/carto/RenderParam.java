package com.zenbetia.engine.carto;

import java.util.HashMap;
import java.util.List;

import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * 地图绘制参数：image size, extent, transparency, the layer ids to show (null shows all) and the
 * per-layer where clauses keyed by layer id.
 */
public class RenderParam implements Cloneable {

	private boolean transparent = false;
	private boolean antiAlias = false;
	private List<String> visibleLayerIds = null;
	private HashMap<String, String> layerDefs = null;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private ReferencedEnvelope extent = null;

	/**
	 * A shallow copy: the id list, layer definitions and extent are shared with this object.
	 */
	@Override
	public RenderParam clone() {
		try {
			return (RenderParam) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
	}

	public List<String> getVisibleLayerIds() {
		return visibleLayerIds;
	}

	public void setVisibleLayerIds(List<String> visibleLayerIds) {
		this.visibleLayerIds = visibleLayerIds;
	}

	public HashMap<String, String> getLayerDefs() {
		return layerDefs;
	}

	public void setLayerDefs(HashMap<String, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public ReferencedEnvelope getExtent() {
		return extent;
	}

	public void setExtent(ReferencedEnvelope extent) {
		this.extent = extent;
	}
}
