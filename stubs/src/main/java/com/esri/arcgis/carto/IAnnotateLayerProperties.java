/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IAnnotateLayerProperties {

	boolean isDisplayAnnotation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getAnnotationMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getAnnotationMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getWhereClause() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
