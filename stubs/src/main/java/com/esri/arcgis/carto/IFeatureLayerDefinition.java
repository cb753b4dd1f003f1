/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IFeatureLayerDefinition {

	String getDefinitionExpression() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setDefinitionExpression(String expression) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
