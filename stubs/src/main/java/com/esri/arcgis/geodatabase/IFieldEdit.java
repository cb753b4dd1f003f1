/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFieldEdit extends IField {

	void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setAliasName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setType(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setGeometryDefByRef(IGeometryDef a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
