/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IGraphicsContainer {

	void reset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IElement next() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void addElement(IElement element, int zorder) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
