/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class GeometryDef implements IGeometryDefEdit {
	private int geometryType;
	private com.esri.arcgis.geometry.ISpatialReference spatialReference;

	public GeometryDef() throws java.io.IOException {
	}

	public void setGeometryType(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		geometryType = value;
	}

	public void setSpatialReferenceByRef(com.esri.arcgis.geometry.ISpatialReference value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		spatialReference = value;
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return geometryType;
	}

	public com.esri.arcgis.geometry.ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return spatialReference;
	}
}
