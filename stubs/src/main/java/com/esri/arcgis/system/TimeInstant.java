/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class TimeInstant implements ITimeValue {
	private ITime time;
	private TimeReference timeReference;

	public TimeInstant() throws java.io.IOException {
	}

	public void setTime(ITime value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		time = value;
	}

	public void setTimeReferenceByRef(TimeReference value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		timeReference = value;
	}
}
