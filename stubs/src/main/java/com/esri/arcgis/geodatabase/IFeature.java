/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFeature extends IRow {

	com.esri.arcgis.geometry.IGeometry getShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IGeometry getShapeCopy() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setShapeByRef(com.esri.arcgis.geometry.IGeometry shape) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
