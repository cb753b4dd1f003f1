/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IEnvelope extends IGeometry {

	double getXMin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getXMax() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getYMin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getYMax() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setXMin(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setXMax(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setYMin(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setYMax(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void putCoords(double a0, double a1, double a2, double a3) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
