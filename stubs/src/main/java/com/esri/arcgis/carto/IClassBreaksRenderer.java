/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IClassBreaksRenderer extends IFeatureRenderer {

	String getField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getBreakCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getBreak(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.display.ISymbol getSymbol(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
