/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface esriGeometryDimension {
	int esriGeometry0Dimension = 1;
	int esriGeometry1Dimension = 2;
	int esriGeometry2Dimension = 4;
}
