/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class PolygonElement implements IElement, IElementProperties {
	private com.esri.arcgis.geometry.IGeometry vGeometry;
	private String vName;
	private com.esri.arcgis.display.IFillSymbol vSymbol;
	public PolygonElement() throws java.io.IOException {
	}

	public void setSymbol(com.esri.arcgis.display.IFillSymbol a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSymbol = a0;
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return "Polygon";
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
