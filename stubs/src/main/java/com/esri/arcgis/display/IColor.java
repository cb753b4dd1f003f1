/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IColor {

	int getRGB() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setRGB(int rgb) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
