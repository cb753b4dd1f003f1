/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface IPropertySet {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	Object getProperty(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getAllProperties(Object[] a0, Object[] a1) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
