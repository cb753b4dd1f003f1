/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IWorkspace {

	int getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.system.IPropertySet getConnectionProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IWorkspaceFactory getWorkspaceFactory() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
