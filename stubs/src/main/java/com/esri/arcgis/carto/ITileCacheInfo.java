/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ITileCacheInfo {

	int getTileRows() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getTileCols() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getDpi() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IPoint getOrigin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILODInfos getLODInfos() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
