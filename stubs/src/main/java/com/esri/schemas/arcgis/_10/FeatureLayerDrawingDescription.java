/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class FeatureLayerDrawingDescription {
	private short brightness;
	private short contrast;
	private Object featureRenderer;
	private LabelingDescription labelingDescription;
	private boolean scaleSymbols;
	private int sourceLayerID;
	private short transparency;

	public int getSourceLayerID() {
		return sourceLayerID;
	}

	public void setSourceLayerID(int value) {
		sourceLayerID = value;
	}

	public short getBrightness() {
		return brightness;
	}

	public void setBrightness(short value) {
		brightness = value;
	}

	public short getContrast() {
		return contrast;
	}

	public void setContrast(short value) {
		contrast = value;
	}

	public short getTransparency() {
		return transparency;
	}

	public void setTransparency(short value) {
		transparency = value;
	}

	public boolean isScaleSymbols() {
		return scaleSymbols;
	}

	public void setScaleSymbols(boolean value) {
		scaleSymbols = value;
	}

	public LabelingDescription getLabelingDescription() {
		return labelingDescription;
	}

	public void setLabelingDescription(LabelingDescription value) {
		labelingDescription = value;
	}

	public Object getFeatureRenderer() {
		return featureRenderer;
	}

	public void setFeatureRenderer(Object value) {
		featureRenderer = value;
	}
}
