/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface ILineSymbol extends ISymbol {

	IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setColor(IColor color) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setWidth(double width) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
