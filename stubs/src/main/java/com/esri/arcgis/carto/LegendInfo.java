/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class LegendInfo implements IMapServerLegendInfo {
	private int layerID;
	private IMapServerLegendGroups legendGroups;

	public void setLayerID(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		layerID = value;
	}

	public void setLegendGroups(IMapServerLegendGroups value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		legendGroups = value;
	}

	public int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return layerID;
	}

	public IMapServerLegendGroups getLegendGroups() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return legendGroups;
	}
}
