/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerFindResult {

	int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getValue() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.system.IPropertySet getFeatureProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IGeometry getFeatureShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
