/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface esriGeometryType {
	int esriGeometryPoint = 1;
	int esriGeometryMultipoint = 2;
	int esriGeometryPolyline = 3;
	int esriGeometryPolygon = 4;
	int esriGeometryEnvelope = 5;
	int esriGeometryPath = 6;
	int esriGeometryLine = 13;
	int esriGeometryRing = 11;
}
