/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface IArray {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	Object getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void add(Object element) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
