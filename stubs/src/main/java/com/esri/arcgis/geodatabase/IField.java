/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IField {

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getAliasName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getLength() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isEditable() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
