/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IGeometryCollection {

	int getGeometryCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IGeometry getGeometry(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void addGeometry(IGeometry geometry, Object before, Object after) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
