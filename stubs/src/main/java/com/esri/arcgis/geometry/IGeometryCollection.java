/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IGeometryCollection {

	int getGeometryCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IGeometry getGeometry(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void addGeometry(IGeometry a0, Object a1, Object a2) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
