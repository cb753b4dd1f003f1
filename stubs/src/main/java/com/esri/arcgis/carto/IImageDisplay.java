/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IImageDisplay {

	int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setWidth(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setHeight(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getDeviceResolution() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setDeviceResolution(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
