/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class Field implements IFieldEdit {
	String name;
	String aliasName;
	int type = esriFieldType.esriFieldTypeString;
	int length;
	IGeometryDef geometryDef;

	public Field() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public String getAliasName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return aliasName == null ? name : aliasName;
	}

	public int getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return type;
	}

	public int getLength() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return length;
	}

	/**
	 * Always true in this stub, unlike ArcObjects, where fields such as the object ID field report
	 * false.
	 */
	public boolean isEditable() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return true;
	}

	public void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.name = name;
	}

	public void setAliasName(String aliasName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.aliasName = aliasName;
	}

	public void setType(int type) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.type = type;
	}

	public void setGeometryDefByRef(IGeometryDef geometryDef) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.geometryDef = geometryDef;
	}
}
