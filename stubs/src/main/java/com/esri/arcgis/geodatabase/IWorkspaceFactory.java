/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IWorkspaceFactory {

	IWorkspace openFromFile(String a0, int a1) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IWorkspace open(com.esri.arcgis.system.IPropertySet a0, int a1) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getWorkspaceType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
