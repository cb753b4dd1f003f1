/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ILayerDescriptions {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILayerDescription getElement(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void add(ILayerDescription a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
