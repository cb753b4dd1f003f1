/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface ISimpleMarkerSymbol extends IMarkerSymbol {

	int getStyle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setStyle(int style) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isOutline() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setOutline(boolean outline) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getOutlineSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setOutlineSize(double outlineSize) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IColor getOutlineColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setOutlineColor(IColor outlineColor) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
