/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class FindResult implements IMapServerFindResult {
	private com.esri.arcgis.system.IPropertySet featureProperties;
	private com.esri.arcgis.geometry.IGeometry featureShape;
	private String fieldName;
	private int layerID;
	private String value_;

	public void setLayerID(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		layerID = value;
	}

	public void setFieldName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		fieldName = value;
	}

	public void setValue(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		value_ = value;
	}

	public void setFeatureProperties(com.esri.arcgis.system.IPropertySet value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		featureProperties = value;
	}

	public void setFeatureShape(com.esri.arcgis.geometry.IGeometry value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		featureShape = value;
	}

	public int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return layerID;
	}

	public String getFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fieldName;
	}

	public String getValue() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return value_;
	}

	public com.esri.arcgis.system.IPropertySet getFeatureProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return featureProperties;
	}

	public com.esri.arcgis.geometry.IGeometry getFeatureShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return featureShape;
	}
}
