/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public class Ring extends PointSet {
	public Ring() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriGeometryType.esriGeometryRing;
	}
}
