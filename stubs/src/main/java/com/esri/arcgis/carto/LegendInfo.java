/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class LegendInfo implements IMapServerLegendInfo {
	private int vLayerID;
	private IMapServerLegendGroups vLegendGroups;

	public void setLayerID(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vLayerID = a0;
	}

	public void setLegendGroups(IMapServerLegendGroups a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vLegendGroups = a0;
	}

	public int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLayerID;
	}

	public IMapServerLegendGroups getLegendGroups() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLegendGroups;
	}
}
