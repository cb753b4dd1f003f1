/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerLegendClass {

	String getLabel() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IImageResult getSymbolImage() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
