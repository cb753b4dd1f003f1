/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapLayerInfo implements IMapLayerInfo {
	private boolean composite;
	private String copyrightText;
	private String description;
	private String displayField;
	private boolean featureLayer;
	private com.esri.arcgis.geodatabase.IFields fields;
	private int hTMLPopupType;
	private boolean hasAttachments;
	private boolean hasLayerDrawingDescription;
	private int id;
	private double maxScale;
	private double minScale;
	private String name;
	private int parentLayerID;
	private IRelateInfos relateInfos;
	private com.esri.arcgis.system.ILongArray subLayers;
	private boolean supportsTime;
	private String type;

	public MapLayerInfo() throws java.io.IOException {
	}

	public String getCopyrightText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return copyrightText;
	}

	public String getDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return description;
	}

	public int getHTMLPopupType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return hTMLPopupType;
	}

	public IRelateInfos getRelateInfos() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return relateInfos;
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return type;
	}

	public boolean isHasAttachments() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return hasAttachments;
	}

	public boolean isHasLayerDrawingDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return hasLayerDrawingDescription;
	}

	public boolean isSupportsTime() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return supportsTime;
	}

	public void setID(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		id = value;
	}

	public void setName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		name = value;
	}

	public void setDisplayField(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		displayField = value;
	}

	public void setFields(com.esri.arcgis.geodatabase.IFields value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		fields = value;
	}

	public void setParentLayerID(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		parentLayerID = value;
	}

	public void setFeatureLayer(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		featureLayer = value;
	}

	public void setType(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		type = value;
	}

	public void setHasLayerDrawingDescription(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		hasLayerDrawingDescription = value;
	}

	public double getMaxScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return maxScale;
	}

	public double getMinScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return minScale;
	}

	public int getParentLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return parentLayerID;
	}

	public com.esri.arcgis.system.ILongArray getSubLayers() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return subLayers;
	}

	public boolean isComposite() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return composite;
	}

	public boolean isFeatureLayer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return featureLayer;
	}

	public int getID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return id;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public String getDisplayField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return displayField;
	}

	public com.esri.arcgis.geodatabase.IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fields;
	}
}
