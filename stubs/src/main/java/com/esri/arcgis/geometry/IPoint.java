/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IPoint extends IGeometry {

	double getX() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getY() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setX(double x) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setY(double y) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void putCoords(double x, double y) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
