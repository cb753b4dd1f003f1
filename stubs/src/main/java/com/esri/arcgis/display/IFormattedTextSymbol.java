/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IFormattedTextSymbol extends ITextSymbol {

	double getCharacterWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setDirection(int direction) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
