/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IMultiLayerLineSymbol extends ILineSymbol {

	int getLayerCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILineSymbol getLayer(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
