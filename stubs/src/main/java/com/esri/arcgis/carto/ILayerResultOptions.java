/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ILayerResultOptions {

	void setIncludeGeometry(boolean includeGeometry) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geodatabase.IGeometryResultOptions getGeometryResultOptions() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setGeometryResultOptionsByRef(com.esri.arcgis.geodatabase.IGeometryResultOptions options) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
