/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface INetworkCollection {

	IGeometricNetwork getGeometricNetwork(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
