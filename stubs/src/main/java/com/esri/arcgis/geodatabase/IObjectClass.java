/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IObjectClass {

	String getAliasName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getObjectClassID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
