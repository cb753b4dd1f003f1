/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class MapServerInfo implements IMapServerInfo {
	private MapDescription vDefaultMapDescription;
	private com.esri.arcgis.geometry.IEnvelope vExtent;
	private IMapLayerInfos vMapLayerInfos;
	private int vMapUnits;

	public void setDefaultMapDescription(MapDescription a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vDefaultMapDescription = a0;
	}

	public void setExtent(com.esri.arcgis.geometry.IEnvelope a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vExtent = a0;
	}

	public void setMapLayerInfos(IMapLayerInfos a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vMapLayerInfos = a0;
	}

	public void setMapUnits(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vMapUnits = a0;
	}

	public MapDescription getDefaultMapDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDefaultMapDescription;
	}

	public com.esri.arcgis.geometry.IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vExtent;
	}

	public IMapLayerInfos getMapLayerInfos() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMapLayerInfos;
	}

	public int getMapUnits() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMapUnits;
	}
}
