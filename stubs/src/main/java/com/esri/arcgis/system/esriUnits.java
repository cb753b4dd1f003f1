/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface esriUnits {
	int esriMeters = 9;
	int esriKilometers = 10;
	int esriDecimalDegrees = 11;
}
