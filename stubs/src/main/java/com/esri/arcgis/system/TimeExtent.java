/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

/**
 * Setters only fill private fields; unlike ArcObjects, nothing here reads them back.
 */
public class TimeExtent implements ITimeValue {
	private ITime endTime;
	private ITime startTime;
	private TimeReference timeReference;

	public TimeExtent() throws java.io.IOException {
	}

	public void setStartTime(ITime value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		startTime = value;
	}

	public void setEndTime(ITime value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		endTime = value;
	}

	public void setTimeReferenceByRef(TimeReference value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		timeReference = value;
	}
}
