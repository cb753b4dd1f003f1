/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class LegendClass implements IMapServerLegendClass, IMapServerLegendClasses, IMapServerLegendGroup {
	private String label;
	private IImageResult symbolImage;

	public void setLabel(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		label = value;
	}

	public void setSymbolImage(IImageResult value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		symbolImage = value;
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 1;
	}

	public IMapServerLegendClasses getClasses() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return this;
	}

	/**
	 * Ignores the index and returns this object, and getCount is fixed at 1, so each group here
	 * holds exactly one class; in ArcObjects these give the number of classes and the class at
	 * that position.
	 */
	public IMapServerLegendClass getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return this;
	}

	public String getLabel() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return label;
	}

	public IImageResult getSymbolImage() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return symbolImage;
	}
}
