/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMarkerElement {

	void setSymbol(com.esri.arcgis.display.IMarkerSymbol symbol) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
