/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IPointCollection {

	int getPointCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IPoint getPoint(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void addPoint(IPoint point, Object before, Object after) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
