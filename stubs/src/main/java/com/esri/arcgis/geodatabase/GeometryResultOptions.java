/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class GeometryResultOptions implements IGeometryResultOptions {
	private boolean generalizeGeometries;
	private double maximumAllowableOffset;

	public GeometryResultOptions() throws java.io.IOException {
	}

	/**
	 * Both settings are only stored here; ArcObjects generalizes query geometries with them.
	 */
	public void setGeneralizeGeometries(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		generalizeGeometries = value;
	}

	public void setMaximumAllowableOffset(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		maximumAllowableOffset = value;
	}
}
