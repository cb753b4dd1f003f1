/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerLegendInfo {

	int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IMapServerLegendGroups getLegendGroups() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
