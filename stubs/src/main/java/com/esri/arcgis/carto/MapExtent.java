/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapExtent {
	private com.esri.arcgis.geometry.IEnvelope extent;

	public MapExtent() throws java.io.IOException {
	}

	public com.esri.arcgis.geometry.IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return extent;
	}

	public void setExtent(com.esri.arcgis.geometry.IEnvelope value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		extent = value;
	}
}
