/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IPointCollection {

	int getPointCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IPoint getPoint(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void addPoint(IPoint a0, Object a1, Object a2) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
