/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface esriSpatialRelEnum {
	int esriSpatialRelIntersects = 1;
}
