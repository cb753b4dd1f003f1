/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IElementProperties {

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
