/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class Time implements ITime {
	private Object fromObject;

	public Time() throws java.io.IOException {
	}

	public void setFromObject(Object value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		fromObject = value;
	}
}
