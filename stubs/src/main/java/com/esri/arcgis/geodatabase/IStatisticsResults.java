/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IStatisticsResults {

	double getMaximum() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMinimum() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMean() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getSum() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
