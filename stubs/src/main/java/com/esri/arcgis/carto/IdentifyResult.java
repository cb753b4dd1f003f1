/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class IdentifyResult implements IMapServerIdentifyResult {
	private int layerID;
	private String name;
	private com.esri.arcgis.system.IPropertySet properties;
	private com.esri.arcgis.geometry.IGeometry shape;

	public void setLayerID(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		layerID = value;
	}

	public void setName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		name = value;
	}

	public void setProperties(com.esri.arcgis.system.IPropertySet value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		properties = value;
	}

	public void setShape(com.esri.arcgis.geometry.IGeometry value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		shape = value;
	}

	public int getLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return layerID;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public com.esri.arcgis.system.IPropertySet getProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return properties;
	}

	public com.esri.arcgis.geometry.IGeometry getShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return shape;
	}
}
