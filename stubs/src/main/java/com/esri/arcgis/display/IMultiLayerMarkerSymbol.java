/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IMultiLayerMarkerSymbol extends IMarkerSymbol {

	int getLayerCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IMarkerSymbol getLayer(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
