/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class TimeExtent implements ITimeValue {
	private ITime vEndTime;
	private ITime vStartTime;
	private TimeReference vTimeReference;
	public TimeExtent() throws java.io.IOException {
	}

	public void setStartTime(ITime a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vStartTime = a0;
	}

	public void setEndTime(ITime a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vEndTime = a0;
	}

	public void setTimeReferenceByRef(TimeReference a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vTimeReference = a0;
	}
}
