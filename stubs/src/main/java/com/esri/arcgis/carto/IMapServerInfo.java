/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerInfo {

	MapDescription getDefaultMapDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IMapLayerInfos getMapLayerInfos() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getMapUnits() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
