/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IGeometryResultOptions {

	void setGeneralizeGeometries(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setMaximumAllowableOffset(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
