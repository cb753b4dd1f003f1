/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IWorkspaceStatus {

	IWorkspace getWorkspace() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getConnectionStatus() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
