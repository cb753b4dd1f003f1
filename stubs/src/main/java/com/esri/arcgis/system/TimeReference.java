/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class TimeReference {
	private ITimeZoneInfo vTimeZoneInfo;
	public TimeReference() throws java.io.IOException {
	}

	public void setTimeZoneInfoByRef(ITimeZoneInfo a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vTimeZoneInfo = a0;
	}
}
