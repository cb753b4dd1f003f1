/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface ISpatialReference {

	int getFactoryCode() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
