/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface ITable {

	ICursor ITable_search(IQueryFilter a0, boolean a1) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IRow createRow() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void deleteSearchedRows(IQueryFilter a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int findField(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IRow getRow(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
