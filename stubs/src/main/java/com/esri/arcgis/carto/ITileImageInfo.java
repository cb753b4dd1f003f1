/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ITileImageInfo {

	String getFormat() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getCompressionQuality() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
