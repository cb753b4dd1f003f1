/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IDataset {

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IWorkspace getWorkspace() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
