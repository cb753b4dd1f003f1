/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface ITime {

	void setFromObject(Object value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
