/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IRelateInfos {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IRelateInfo getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
