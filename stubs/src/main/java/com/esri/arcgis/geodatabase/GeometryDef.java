/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class GeometryDef implements IGeometryDefEdit {
	private int vGeometryType;
	private com.esri.arcgis.geometry.ISpatialReference vSpatialReference;
	public GeometryDef() throws java.io.IOException {
	}

	public void setGeometryType(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vGeometryType = a0;
	}

	public void setSpatialReferenceByRef(com.esri.arcgis.geometry.ISpatialReference a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSpatialReference = a0;
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vGeometryType;
	}

	public com.esri.arcgis.geometry.ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSpatialReference;
	}
}
