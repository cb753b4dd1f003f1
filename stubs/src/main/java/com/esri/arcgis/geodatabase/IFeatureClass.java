/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFeatureClass {

	String getAliasName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFeatureCursor search(IQueryFilter filter, boolean recycling) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int featureCount(IQueryFilter filter) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFeature createFeature() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFeature getFeature(int oid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int findField(String fieldName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getFeatureClassID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFeatureDataset getFeatureDataset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getOIDFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getShapeFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getShapeType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getFeatureType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
