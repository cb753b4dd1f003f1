package com.zenbetia.engine.layer;

import com.vividsolutions.jts.geom.Envelope;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.GridReaderLayer;
import org.geotools.styling.Style;

/**
 * 栅格图层: a raster layer that mirrors title, scales, editability and the visible flag into its
 * CityLayerInfo, as CityFeatureLayer does.
 */
public class CityRasterLayer extends GridReaderLayer implements CityLayer {

	private CityLayerInfo layerInfo = null;

	public CityRasterLayer(AbstractGridCoverage2DReader reader, Style style) {
		super(reader, style);
	}

	public CityLayerInfo getLayerInfo() {
		return layerInfo;
	}

	public void setLayerInfo(CityLayerInfo layerInfo) {
		this.layerInfo = layerInfo;
	}

	/**
	 * layerInfo must be set before this is called.
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		this.layerInfo.setName(title);
	}

	@Override
	public String getTitle() {
		return this.layerInfo.getName();
	}

	public boolean isEditable() {
		if (this.layerInfo != null) {
			return this.layerInfo.isEditable();
		}
		return false;
	}

	public void setEditable(boolean value) {
		if (this.layerInfo != null) {
			this.layerInfo.setEditable(value);
		}
	}

	/**
	 * Updates both the rendered visibility and the cached state in layerInfo.
	 */
	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		this.layerInfo.setVisible(flag);
	}

	/**
	 * Changes only the rendered visibility.
	 */
	public void setVisibleEx(boolean flag) {
		super.setVisible(flag);
	}

	public void setMinScale(double MinScale) {
		this.layerInfo.setMinScale(MinScale);
	}

	public double getMinScale() {
		return this.layerInfo.getMinScale();
	}

	public void setMaxScale(double MaxScale) {
		this.layerInfo.setMaxScale(MaxScale);
	}

	public double getMaxScale() {
		return this.layerInfo.getMaxScale();
	}

	public boolean isGroupLayer() {
		return false;
	}

	/**
	 * A full extent in layerInfo takes precedence over the raster's own envelope.
	 */
	@Override
	public ReferencedEnvelope getBounds() {
		if (this.layerInfo != null && this.layerInfo.getFullExtent() != null) {
			Envelope extent = this.layerInfo.getFullExtent();
			ReferencedEnvelope own = super.getBounds();
			return new ReferencedEnvelope(extent, own == null ? null : own.getCoordinateReferenceSystem());
		}
		return super.getBounds();
	}
}
