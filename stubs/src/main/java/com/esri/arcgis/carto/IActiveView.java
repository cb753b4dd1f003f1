/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

/**
 * output takes its cancel argument as Object, where ArcObjects takes an ITrackCancel.
 */
public interface IActiveView {

	com.esri.arcgis.geometry.IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IEnvelope getFullExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IGraphicsContainer getGraphicsContainer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void output(int hdc, int dpi, com.esri.arcgis.system.tagRECT bounds, com.esri.arcgis.geometry.IEnvelope visibleBounds, Object cancel) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void partialRefresh(int phase, Object data, com.esri.arcgis.geometry.IEnvelope envelope) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
