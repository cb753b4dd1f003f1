/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class TimeZoneInfo implements ITimeZoneInfo {
	private String vStandardTimeName;
	public TimeZoneInfo() throws java.io.IOException {
	}

	public void setStandardTimeName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vStandardTimeName = a0;
	}
}
