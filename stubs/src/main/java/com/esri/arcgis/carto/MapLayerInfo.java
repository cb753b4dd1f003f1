/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapLayerInfo implements IMapLayerInfo {
	private boolean vComposite;
	private String vCopyrightText;
	private String vDescription;
	private String vDisplayField;
	private boolean vFeatureLayer;
	private com.esri.arcgis.geodatabase.IFields vFields;
	private int vHTMLPopupType;
	private boolean vHasAttachments;
	private boolean vHasLayerDrawingDescription;
	private int vID;
	private double vMaxScale;
	private double vMinScale;
	private String vName;
	private int vParentLayerID;
	private IRelateInfos vRelateInfos;
	private com.esri.arcgis.system.ILongArray vSubLayers;
	private boolean vSupportsTime;
	private String vType;
	public MapLayerInfo() throws java.io.IOException {
	}

	public String getCopyrightText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vCopyrightText;
	}

	public String getDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDescription;
	}

	public int getHTMLPopupType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vHTMLPopupType;
	}

	public IRelateInfos getRelateInfos() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vRelateInfos;
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vType;
	}

	public boolean isHasAttachments() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vHasAttachments;
	}

	public boolean isHasLayerDrawingDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vHasLayerDrawingDescription;
	}

	public boolean isSupportsTime() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSupportsTime;
	}

	public void setID(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vID = a0;
	}

	public void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vName = a0;
	}

	public void setDisplayField(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vDisplayField = a0;
	}

	public void setFields(com.esri.arcgis.geodatabase.IFields a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vFields = a0;
	}

	public void setParentLayerID(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vParentLayerID = a0;
	}

	public void setFeatureLayer(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vFeatureLayer = a0;
	}

	public void setType(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vType = a0;
	}

	public void setHasLayerDrawingDescription(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vHasLayerDrawingDescription = a0;
	}

	public double getMaxScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMaxScale;
	}

	public double getMinScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMinScale;
	}

	public int getParentLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vParentLayerID;
	}

	public com.esri.arcgis.system.ILongArray getSubLayers() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSubLayers;
	}

	public boolean isComposite() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vComposite;
	}

	public boolean isFeatureLayer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFeatureLayer;
	}

	public int getID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vID;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vName;
	}

	public String getDisplayField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDisplayField;
	}

	public com.esri.arcgis.geodatabase.IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFields;
	}
}
