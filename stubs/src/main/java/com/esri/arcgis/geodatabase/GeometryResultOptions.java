/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class GeometryResultOptions implements IGeometryResultOptions {
	private boolean vGeneralizeGeometries;
	private double vMaximumAllowableOffset;
	public GeometryResultOptions() throws java.io.IOException {
	}

	public void setGeneralizeGeometries(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vGeneralizeGeometries = a0;
	}

	public void setMaximumAllowableOffset(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vMaximumAllowableOffset = a0;
	}
}
