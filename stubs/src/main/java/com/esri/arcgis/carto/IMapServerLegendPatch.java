/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerLegendPatch {

	void setAreaPatch(AreaPatch a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setPatchHeight(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setPatchWidth(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setPatchResolution(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getPatchHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getPatchWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
