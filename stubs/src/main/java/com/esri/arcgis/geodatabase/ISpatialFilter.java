/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface ISpatialFilter extends IQueryFilter {

	void setGeometryByRef(com.esri.arcgis.geometry.IGeometry geometry) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.geometry.IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSpatialRel(int spatialRel) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setGeometryField(String geometryField) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
