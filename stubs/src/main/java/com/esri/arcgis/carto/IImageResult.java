/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IImageResult {

	byte[] getMimeData() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
