/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IDataStatistics {

	void setField(String field) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setCursorByRef(ICursor cursor) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IStatisticsResults getStatistics() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
