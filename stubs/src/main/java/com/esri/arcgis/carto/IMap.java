/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMap {

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getLayerCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ILayer getLayer(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void addLayer(ILayer layer) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getMapUnits() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setClipGeometry(com.esri.arcgis.geometry.IGeometry geometry) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMapScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
