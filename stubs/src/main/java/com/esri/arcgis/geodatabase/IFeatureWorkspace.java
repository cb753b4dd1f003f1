/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFeatureWorkspace {

	IFeatureClass openFeatureClass(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ITable openTable(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFeatureClass createFeatureClass(String name, IFields fields, Object clsid, Object extClsid, int featureType, String shapeFieldName, String configKeyword) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IQueryDef createQueryDef() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
