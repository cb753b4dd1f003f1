/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

public class SpatialReferenceEnvironment {
	public SpatialReferenceEnvironment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	/** A spatial reference that knows only its code. */
	public ISpatialReference createSpatialReference(int code) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return new CodedSpatialReference(code);
	}
}
