/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerLegendClasses {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IMapServerLegendClass getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
