/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IMarkerSymbol extends ISymbol {

	IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setColor(IColor color) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSize(double size) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getAngle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setAngle(double angle) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getXOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setXOffset(double xOffset) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getYOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setYOffset(double yOffset) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
