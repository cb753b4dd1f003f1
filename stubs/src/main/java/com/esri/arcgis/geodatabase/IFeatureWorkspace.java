/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFeatureWorkspace {

	IFeatureClass openFeatureClass(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ITable openTable(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFeatureClass createFeatureClass(String a0, IFields a1, Object a2, Object a3, int a4, String a5, String a6) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IQueryDef createQueryDef() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
