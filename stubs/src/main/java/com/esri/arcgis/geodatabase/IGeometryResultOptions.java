/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IGeometryResultOptions {

	void setGeneralizeGeometries(boolean generalizeGeometries) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setMaximumAllowableOffset(double maximumAllowableOffset) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
