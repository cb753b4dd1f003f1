/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ILODInfos {

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILODInfo getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
