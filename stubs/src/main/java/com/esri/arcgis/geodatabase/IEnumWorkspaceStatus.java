/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IEnumWorkspaceStatus {

	IWorkspaceStatus next() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
