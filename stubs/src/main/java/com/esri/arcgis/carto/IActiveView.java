/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IActiveView {

	com.esri.arcgis.geometry.IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IEnvelope getFullExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IGraphicsContainer getGraphicsContainer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void output(int a0, int a1, com.esri.arcgis.system.tagRECT a2, com.esri.arcgis.geometry.IEnvelope a3, Object a4) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void partialRefresh(int a0, Object a1, com.esri.arcgis.geometry.IEnvelope a2) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
