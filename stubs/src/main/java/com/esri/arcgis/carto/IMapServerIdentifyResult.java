/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerIdentifyResult {

	int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.system.IPropertySet getProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IGeometry getShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
