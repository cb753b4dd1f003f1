/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface ICacheDescriptionInfo {

	ITileCacheInfo getTileCacheInfo() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
