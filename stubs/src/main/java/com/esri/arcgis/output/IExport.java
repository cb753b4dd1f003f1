/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

public interface IExport {

	void setExportFileName(String fileName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setResolution(double resolution) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getResolution() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setPixelBounds(com.esri.arcgis.geometry.IEnvelope pixelBounds) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int startExporting() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void finishExporting() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void cleanup() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
