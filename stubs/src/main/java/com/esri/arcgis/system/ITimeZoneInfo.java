/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public interface ITimeZoneInfo {

	void setStandardTimeName(String standardTimeName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
