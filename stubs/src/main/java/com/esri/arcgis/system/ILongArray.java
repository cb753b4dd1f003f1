/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface ILongArray {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void add(int element) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
