/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IRow {

	int getOID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	Object getValue(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setValue(int index, Object value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void store() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void delete() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
