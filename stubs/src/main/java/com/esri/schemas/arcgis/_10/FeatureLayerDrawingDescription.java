/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class FeatureLayerDrawingDescription {
	private short vBrightness;
	private short vContrast;
	private Object vFeatureRenderer;
	private LabelingDescription vLabelingDescription;
	private boolean vScaleSymbols;
	private int vSourceLayerID;
	private short vTransparency;

	public int getSourceLayerID() {
		return vSourceLayerID;
	}

	public void setSourceLayerID(int a0) {
		vSourceLayerID = a0;
	}

	public short getBrightness() {
		return vBrightness;
	}

	public void setBrightness(short a0) {
		vBrightness = a0;
	}

	public short getContrast() {
		return vContrast;
	}

	public void setContrast(short a0) {
		vContrast = a0;
	}

	public short getTransparency() {
		return vTransparency;
	}

	public void setTransparency(short a0) {
		vTransparency = a0;
	}

	public boolean isScaleSymbols() {
		return vScaleSymbols;
	}

	public void setScaleSymbols(boolean a0) {
		vScaleSymbols = a0;
	}

	public LabelingDescription getLabelingDescription() {
		return vLabelingDescription;
	}

	public void setLabelingDescription(LabelingDescription a0) {
		vLabelingDescription = a0;
	}

	public Object getFeatureRenderer() {
		return vFeatureRenderer;
	}

	public void setFeatureRenderer(Object a0) {
		vFeatureRenderer = a0;
	}
}
