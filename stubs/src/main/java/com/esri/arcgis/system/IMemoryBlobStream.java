/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface IMemoryBlobStream {

	int getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void loadFromFile(String path) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void saveToFile(String path) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
