/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFieldsEdit extends IFields {

	void addField(IField field) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
