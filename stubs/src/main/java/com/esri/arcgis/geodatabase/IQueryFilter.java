/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IQueryFilter {

	void setWhereClause(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getWhereClause() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSubFields(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
