/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class MapServerInfo implements IMapServerInfo {
	private MapDescription defaultMapDescription;
	private com.esri.arcgis.geometry.IEnvelope extent;
	private IMapLayerInfos mapLayerInfos;
	private int mapUnits;

	public void setDefaultMapDescription(MapDescription value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		defaultMapDescription = value;
	}

	public void setExtent(com.esri.arcgis.geometry.IEnvelope value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		extent = value;
	}

	public void setMapLayerInfos(IMapLayerInfos value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		mapLayerInfos = value;
	}

	public void setMapUnits(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		mapUnits = value;
	}

	public MapDescription getDefaultMapDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return defaultMapDescription;
	}

	public com.esri.arcgis.geometry.IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return extent;
	}

	public IMapLayerInfos getMapLayerInfos() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return mapLayerInfos;
	}

	public int getMapUnits() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return mapUnits;
	}
}
