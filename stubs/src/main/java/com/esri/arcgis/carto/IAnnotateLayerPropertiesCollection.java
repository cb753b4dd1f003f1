/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IAnnotateLayerPropertiesCollection {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void queryItem(int index, IAnnotateLayerProperties[] properties, Object[] placedElements, Object[] unplacedElements) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
