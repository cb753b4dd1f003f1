/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ITextElement {

	String getText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setText(String text) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.display.ITextSymbol getSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSymbol(com.esri.arcgis.display.ITextSymbol symbol) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setScaleText(boolean scaleText) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
