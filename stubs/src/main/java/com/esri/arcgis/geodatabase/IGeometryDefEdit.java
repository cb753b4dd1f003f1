/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IGeometryDefEdit extends IGeometryDef {

	void setGeometryType(int geometryType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSpatialReferenceByRef(com.esri.arcgis.geometry.ISpatialReference spatialReference) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
