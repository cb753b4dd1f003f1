/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MarkerElement implements IMarkerElement, IElement, IElementProperties {
	private com.esri.arcgis.geometry.IGeometry vGeometry;
	private String vName;
	private com.esri.arcgis.display.IMarkerSymbol vSymbol;
	public MarkerElement() throws java.io.IOException {
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return "Marker";
	}

	public void setSymbol(com.esri.arcgis.display.IMarkerSymbol a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSymbol = a0;
	}

	public com.esri.arcgis.geometry.IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vGeometry;
	}

	public void setGeometry(com.esri.arcgis.geometry.IGeometry a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vGeometry = a0;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vName;
	}

	public void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vName = a0;
	}
}
