package com.zenbetia.engine.carto;

import com.zenbetia.engine.layer.CityLayer;

import org.opengis.feature.Feature;

/**
 * 查询结果：a feature found by identify or find, with the layer and layer id it came from.
 */
public class FeatureResult {

	private CityLayer layer = null;
	private int layerId = -1;
	private Feature feature = null;

	public CityLayer getLayer() {
		return layer;
	}

	public void setLayer(CityLayer layer) {
		this.layer = layer;
	}

	public int getLayerId() {
		return layerId;
	}

	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	public Feature getFeature() {
		return feature;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
	}
}
