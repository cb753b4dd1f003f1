/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapServerLegendPatch implements IMapServerLegendPatch {
	private AreaPatch areaPatch;
	private double patchHeight;
	private double patchResolution;
	private double patchWidth;

	public MapServerLegendPatch() throws java.io.IOException {
	}

	public void setAreaPatch(AreaPatch value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		areaPatch = value;
	}

	public void setPatchHeight(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		patchHeight = value;
	}

	public void setPatchWidth(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		patchWidth = value;
	}

	public void setPatchResolution(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		patchResolution = value;
	}

	public double getPatchHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return patchHeight;
	}

	public double getPatchWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return patchWidth;
	}
}
