/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IImageDisplay {

	int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setWidth(int width) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setHeight(int height) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getDeviceResolution() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setDeviceResolution(double deviceResolution) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
