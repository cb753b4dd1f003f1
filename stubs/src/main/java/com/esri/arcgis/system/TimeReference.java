/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class TimeReference {
	private ITimeZoneInfo timeZoneInfo;

	public TimeReference() throws java.io.IOException {
	}

	public void setTimeZoneInfoByRef(ITimeZoneInfo value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		timeZoneInfo = value;
	}
}
