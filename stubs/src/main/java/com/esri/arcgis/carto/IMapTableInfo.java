/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapTableInfo {

	int getID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getDisplayField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geodatabase.IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
