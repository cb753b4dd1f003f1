/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFieldEdit extends IField {

	void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setAliasName(String aliasName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setType(int type) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setGeometryDefByRef(IGeometryDef geometryDef) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
