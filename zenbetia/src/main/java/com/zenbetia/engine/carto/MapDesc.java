/*
 * The map description's settings are plain mutable properties, stored by the setters without
 * checks. Object properties stay null until set, and both flags start false.
 */
package com.zenbetia.engine.carto;

import com.zenbetia.engine.layer.CityLayerInfo;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Color;
import java.util.ArrayList;

/**
 * 地图描述信息：a map description as MapDescFile reads and writes it. The layer list is handed out
 * as is, so CityMap adds and removes layer infos on it directly.
 */
public class MapDesc {

	private String name = null;
	private String version = null;
	private boolean antiAlias = false;
	private Color backgroundColor = null;
	/**
	 * The wkid is kept as text and stored exactly as given, with no parsing or validation.
	 */
	private String wkid = null;
	private Envelope initialExtent = null;
	/**
	 * The list starts empty. Its order is the order that getLayerInfo indexes into.
	 */
	private ArrayList<CityLayerInfo> layerInfos = new ArrayList<CityLayerInfo>();
	// 是否被修改过
	private boolean change = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isAntiAlias() {
		return antiAlias;
	}

	public void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getWkid() {
		return wkid;
	}

	public void setWkid(String wkid) {
		this.wkid = wkid;
	}

	public Envelope getInitialExtent() {
		return initialExtent;
	}

	public void setInitialExtent(Envelope initialExtent) {
		this.initialExtent = initialExtent;
	}

	public ArrayList<CityLayerInfo> getLayerInfos() {
		return layerInfos;
	}

	/**
	 * The index is zero-based. An index outside 0 to size minus 1 throws IndexOutOfBoundsException
	 * from ArrayList.get.
	 */
	public CityLayerInfo getLayerInfo(int index) {
		return layerInfos.get(index);
	}

	/**
	 * Only this method changes the flag. No other setter marks the description as changed, so
	 * callers must set it themselves after edits.
	 */
	public void setChange(boolean change) {
		this.change = change;
	}
}
