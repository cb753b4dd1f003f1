/*
 * Stands in for a layer whose feature source could not be opened, carrying the error message and
 * reporting itself as unselected, invisible, non-editable and without bounds. Name and scale range
 * are read from its CityLayerInfo, so setLayerInfo must come before setTitle, setVisible, getTitle
 * or the scale getters.
 */
package com.zenbetia.engine.layer;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.Layer;

public class CityNullLayer extends Layer implements CityLayer{

	private CityLayerInfo layerInfo = null;
	
	private String errorMessage = null;

	@Override
	public boolean isSelected() {
		return false;
	}


	@Override
	public ReferencedEnvelope getBounds() {
		return null;
	}

	/**
	 * 获取最大视口范围.
	 */
	public ReferencedEnvelope getMaxBounds() {
		return null;
	}

	@Override
	public CityLayerInfo getLayerInfo() {
		return layerInfo;
	}

	@Override
	public void setLayerInfo(CityLayerInfo layerInfo) {
		this.layerInfo = layerInfo;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		layerInfo.setName(title);
	}

	@Override
	public String getTitle() {
		// A layer named "roads" shows as "!roads".
		return "!" + layerInfo.getName();
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void setEditable(boolean editable) {
		if (layerInfo != null) {
			layerInfo.setEditable(editable);
		}
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void setVisible(boolean status) {
		super.setVisible(status);
		layerInfo.setVisible(status);
	}

	@Override
	public void setVisibleEx(boolean visible) {
		// Only hiding is passed on; a true value is ignored.
		if (!visible) {
			super.setVisible(visible);
		}
	}

	/**
	 * The scale setters do nothing; the getters read layerInfo instead.
	 */
	@Override
	public void setMinScale(double minScale) {
	}

	@Override
	public double getMinScale() {
		return layerInfo.getMinScale();
	}

	@Override
	public void setMaxScale(double maxScale) {
	}

	@Override
	public double getMaxScale() {
		return layerInfo.getMaxScale();
	}

	@Override
	public boolean isGroupLayer() {
		return false;
	}

	public String getErrormsg() {
		return errorMessage;
	}

	public void setErrormsg(String errormsg) {
		this.errorMessage = errormsg;
	}

}
