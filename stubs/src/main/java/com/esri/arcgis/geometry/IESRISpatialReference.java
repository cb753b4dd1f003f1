/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IESRISpatialReference {

	void exportToESRISpatialReference(String[] text, int[] bytes) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
