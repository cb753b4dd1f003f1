/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFeatureCursor {

	IFeature nextFeature() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
