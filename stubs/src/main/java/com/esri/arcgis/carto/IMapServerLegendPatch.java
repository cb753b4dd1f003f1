/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapServerLegendPatch {

	void setAreaPatch(AreaPatch areaPatch) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setPatchHeight(double height) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setPatchWidth(double width) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setPatchResolution(double resolution) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getPatchHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getPatchWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
