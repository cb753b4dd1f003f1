/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapImage extends IImageResult {

	String getURL() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IEnvelope getMapExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMapScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
