/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IRgbColor extends IColor {

	int getRed() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getGreen() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getBlue() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setRed(int red) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setGreen(int green) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setBlue(int blue) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
