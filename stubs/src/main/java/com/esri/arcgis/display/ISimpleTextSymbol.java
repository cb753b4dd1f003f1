/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface ISimpleTextSymbol extends ITextSymbol {

	double getXOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setXOffset(double xOffset) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getYOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setYOffset(double yOffset) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isRightToLeft() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setRightToLeft(boolean rightToLeft) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
