/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface esriFieldType {
	int esriFieldTypeSmallInteger = 0;
	int esriFieldTypeInteger = 1;
	int esriFieldTypeSingle = 2;
	int esriFieldTypeDouble = 3;
	int esriFieldTypeString = 4;
	int esriFieldTypeDate = 5;
	int esriFieldTypeOID = 6;
	int esriFieldTypeGeometry = 7;
	int esriFieldTypeBlob = 8;
}
