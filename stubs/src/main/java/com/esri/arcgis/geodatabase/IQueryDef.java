/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IQueryDef {

	void setTables(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSubFields(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setWhereClause(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	ICursor evaluate() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
