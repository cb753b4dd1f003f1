/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public interface ITopologicalOperator {

	IGeometry intersect(IGeometry other, int dimension) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void simplify() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isSimple() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
