/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

/**
 * Only the source layer ID has a setter; the other fields stay 0, false or null, whereas
 * ArcObjects lets each be set.
 */
public class FeatureLayerDrawingDescription {
	private short brightness;
	private short contrast;
	private ILabelingDescription labelingDescription;
	private boolean scaleSymbols;
	private int sourceLayerID;
	private short transparency;

	public FeatureLayerDrawingDescription() throws java.io.IOException {
	}

	public int getSourceLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return sourceLayerID;
	}

	public short getBrightness() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return brightness;
	}

	public short getContrast() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return contrast;
	}

	public short getTransparency() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return transparency;
	}

	public boolean isScaleSymbols() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return scaleSymbols;
	}

	public ILabelingDescription getLabelingDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return labelingDescription;
	}

	public void setSourceLayerID(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		sourceLayerID = value;
	}
}
