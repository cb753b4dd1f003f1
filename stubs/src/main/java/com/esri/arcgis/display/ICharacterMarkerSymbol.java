/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface ICharacterMarkerSymbol extends IMarkerSymbol {

	int getCharacterIndex() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.support.ms.stdole.Font getFont() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
