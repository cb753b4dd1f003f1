/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class IdentifyResult implements IMapServerIdentifyResult {
	private int vLayerID;
	private String vName;
	private com.esri.arcgis.system.IPropertySet vProperties;
	private com.esri.arcgis.geometry.IGeometry vShape;

	public void setLayerID(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vLayerID = a0;
	}

	public void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vName = a0;
	}

	public void setProperties(com.esri.arcgis.system.IPropertySet a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vProperties = a0;
	}

	public void setShape(com.esri.arcgis.geometry.IGeometry a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vShape = a0;
	}

	public int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLayerID;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vName;
	}

	public com.esri.arcgis.system.IPropertySet getProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vProperties;
	}

	public com.esri.arcgis.geometry.IGeometry getShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vShape;
	}
}
