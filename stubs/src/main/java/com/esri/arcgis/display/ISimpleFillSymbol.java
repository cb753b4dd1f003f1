/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface ISimpleFillSymbol extends IFillSymbol {

	int getStyle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setStyle(int style) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
