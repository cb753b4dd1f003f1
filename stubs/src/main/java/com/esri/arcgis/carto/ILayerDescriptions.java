/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ILayerDescriptions {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILayerDescription getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void add(ILayerDescription description) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
