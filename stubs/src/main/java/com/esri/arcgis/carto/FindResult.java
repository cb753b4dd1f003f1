/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class FindResult implements IMapServerFindResult {
	private com.esri.arcgis.system.IPropertySet vFeatureProperties;
	private com.esri.arcgis.geometry.IGeometry vFeatureShape;
	private String vFieldName;
	private int vLayerID;
	private String vValue;

	public void setLayerID(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vLayerID = a0;
	}

	public void setFieldName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vFieldName = a0;
	}

	public void setValue(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vValue = a0;
	}

	public void setFeatureProperties(com.esri.arcgis.system.IPropertySet a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vFeatureProperties = a0;
	}

	public void setFeatureShape(com.esri.arcgis.geometry.IGeometry a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vFeatureShape = a0;
	}

	public int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLayerID;
	}

	public String getFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFieldName;
	}

	public String getValue() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vValue;
	}

	public com.esri.arcgis.system.IPropertySet getFeatureProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFeatureProperties;
	}

	public com.esri.arcgis.geometry.IGeometry getFeatureShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFeatureShape;
	}
}
