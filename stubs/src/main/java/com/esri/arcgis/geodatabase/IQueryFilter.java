/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IQueryFilter {

	void setWhereClause(String whereClause) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getWhereClause() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSubFields(String subFields) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
