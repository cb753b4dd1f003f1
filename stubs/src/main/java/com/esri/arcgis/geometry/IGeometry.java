/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IGeometry {

	int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IEnvelope getEnvelope() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSpatialReferenceByRef(ISpatialReference spatialReference) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isEmpty() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
