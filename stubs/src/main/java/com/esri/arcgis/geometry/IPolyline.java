/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IPolyline extends IGeometry {

	IPoint getFromPoint() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IPoint getToPoint() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setFromPoint(IPoint point) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setToPoint(IPoint point) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getLength() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
