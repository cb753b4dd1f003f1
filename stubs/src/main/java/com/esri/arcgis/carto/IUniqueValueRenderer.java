/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IUniqueValueRenderer extends IFeatureRenderer {

	int getFieldCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getField(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getValueCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getValue(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.display.ISymbol getSymbol(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.display.ISymbol getDefaultSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isUseDefaultSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getReferenceValue(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
