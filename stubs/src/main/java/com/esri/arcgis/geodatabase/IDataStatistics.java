/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IDataStatistics {

	void setField(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setCursorByRef(ICursor a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IStatisticsResults getStatistics() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
