/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapExtent {
	private com.esri.arcgis.geometry.IEnvelope vExtent;
	public MapExtent() throws java.io.IOException {
	}

	public com.esri.arcgis.geometry.IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vExtent;
	}

	public void setExtent(com.esri.arcgis.geometry.IEnvelope a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vExtent = a0;
	}
}
