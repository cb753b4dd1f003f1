/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class TimeZoneInfo implements ITimeZoneInfo {
	private String standardTimeName;

	public TimeZoneInfo() throws java.io.IOException {
	}

	public void setStandardTimeName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		standardTimeName = value;
	}
}
