/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapDocument {

	void open(String path, String password) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void close() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IActiveView getActiveView() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IPageLayout getPageLayout() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
