/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapFrame {

	IMap getMap() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setMapBounds(com.esri.arcgis.geometry.IEnvelope bounds) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
