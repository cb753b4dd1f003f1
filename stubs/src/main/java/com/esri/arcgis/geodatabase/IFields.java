/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFields {

	int getFieldCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IField getField(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int findField(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
