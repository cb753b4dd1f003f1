/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class LegendClass implements IMapServerLegendClass, IMapServerLegendClasses, IMapServerLegendGroup {
	private String vLabel;
	private IImageResult vSymbolImage;

	public void setLabel(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vLabel = a0;
	}

	public void setSymbolImage(IImageResult a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSymbolImage = a0;
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 1;
	}

	public IMapServerLegendClasses getClasses() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return this;
	}

	public IMapServerLegendClass getElement(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return this;
	}

	public String getLabel() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLabel;
	}

	public IImageResult getSymbolImage() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSymbolImage;
	}
}
