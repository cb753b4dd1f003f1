/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IFeatureLayer extends ILayer {

	com.esri.arcgis.geodatabase.IFeatureClass getFeatureClass() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setFeatureClassByRef(com.esri.arcgis.geodatabase.IFeatureClass featureClass) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getDataSourceType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
