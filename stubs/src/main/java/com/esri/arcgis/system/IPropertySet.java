/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface IPropertySet {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	Object getProperty(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getAllProperties(Object[] names, Object[] values) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
