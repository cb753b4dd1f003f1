/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IWorkspaceFactory {

	IWorkspace openFromFile(String path, int hWnd) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IWorkspace open(com.esri.arcgis.system.IPropertySet properties, int hWnd) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getWorkspaceType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
