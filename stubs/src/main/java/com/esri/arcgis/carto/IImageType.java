/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IImageType {

	int getFormat() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setFormat(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getReturnType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setReturnType(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
