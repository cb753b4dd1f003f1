/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public class Path extends PointSet {
	public Path() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriGeometryType.esriGeometryPath;
	}
}
