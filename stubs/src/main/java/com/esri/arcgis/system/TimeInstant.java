/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class TimeInstant implements ITimeValue {
	private ITime vTime;
	private TimeReference vTimeReference;
	public TimeInstant() throws java.io.IOException {
	}

	public void setTime(ITime a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vTime = a0;
	}

	public void setTimeReferenceByRef(TimeReference a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vTimeReference = a0;
	}
}
