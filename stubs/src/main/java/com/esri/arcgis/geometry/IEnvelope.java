/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IEnvelope extends IGeometry {

	double getXMin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getXMax() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getYMin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getYMax() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setXMin(double xmin) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setXMax(double xmax) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setYMin(double ymin) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setYMax(double ymax) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void putCoords(double xmin, double ymin, double xmax, double ymax) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
