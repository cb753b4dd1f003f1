/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ILabelEngineLayerProperties {

	String getExpression() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IAnnotationExpressionEngine getExpressionParser() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.display.ITextSymbol getSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isExpressionSimple() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
