/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface IRelationalOperator {

	boolean contains(IGeometry other) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
