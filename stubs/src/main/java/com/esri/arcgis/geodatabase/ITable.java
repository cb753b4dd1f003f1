/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface ITable {

	ICursor ITable_search(IQueryFilter filter, boolean recycling) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IRow createRow() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void deleteSearchedRows(IQueryFilter filter) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int findField(String fieldName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IRow getRow(int oid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
