/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IImageType {

	int getFormat() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setFormat(int format) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getReturnType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setReturnType(int returnType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
