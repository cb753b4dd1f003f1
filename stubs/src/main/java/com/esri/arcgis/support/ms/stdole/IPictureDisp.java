/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.support.ms.stdole;

public interface IPictureDisp {

	int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	java.awt.Image toImage() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
