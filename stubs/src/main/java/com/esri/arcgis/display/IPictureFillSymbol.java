/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IPictureFillSymbol extends IFillSymbol {

	com.esri.arcgis.support.ms.stdole.IPictureDisp getPicture() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getAngle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getXScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getYScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IColor getBackgroundColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IColor getBitmapTransparencyColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
