/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface IFillSymbol extends ISymbol {

	IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setColor(IColor color) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILineSymbol getOutline() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setOutline(ILineSymbol outline) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
