/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapServerLegendPatch implements IMapServerLegendPatch {
	private AreaPatch vAreaPatch;
	private double vPatchHeight;
	private double vPatchResolution;
	private double vPatchWidth;
	public MapServerLegendPatch() throws java.io.IOException {
	}

	public void setAreaPatch(AreaPatch a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vAreaPatch = a0;
	}

	public void setPatchHeight(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vPatchHeight = a0;
	}

	public void setPatchWidth(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vPatchWidth = a0;
	}

	public void setPatchResolution(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vPatchResolution = a0;
	}

	public double getPatchHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vPatchHeight;
	}

	public double getPatchWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vPatchWidth;
	}
}
