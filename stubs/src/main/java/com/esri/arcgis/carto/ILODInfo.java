/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ILODInfo {

	int getLevelID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getResolution() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
