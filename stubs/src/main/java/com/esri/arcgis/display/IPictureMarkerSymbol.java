/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IPictureMarkerSymbol extends IMarkerSymbol {

	com.esri.arcgis.support.ms.stdole.IPictureDisp getPicture() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IColor getBackgroundColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IColor getBitmapTransparencyColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
