/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface IMemoryBlobStream {

	int getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void loadFromFile(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void saveToFile(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
