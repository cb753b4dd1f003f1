/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class FeatureLayerDrawingDescription {
	private short vBrightness;
	private short vContrast;
	private ILabelingDescription vLabelingDescription;
	private boolean vScaleSymbols;
	private int vSourceLayerID;
	private short vTransparency;
	public FeatureLayerDrawingDescription() throws java.io.IOException {
	}

	public int getSourceLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSourceLayerID;
	}

	public short getBrightness() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vBrightness;
	}

	public short getContrast() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vContrast;
	}

	public short getTransparency() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vTransparency;
	}

	public boolean isScaleSymbols() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vScaleSymbols;
	}

	public ILabelingDescription getLabelingDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLabelingDescription;
	}

	public void setSourceLayerID(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSourceLayerID = a0;
	}
}
