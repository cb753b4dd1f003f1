/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ILabelClassDescription {

	String getLabelExpression() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILabelPlacementDescription getLabelPlacementDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.display.ITextSymbol getSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
