/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class PolygonElement implements IElement, IElementProperties {
	private com.esri.arcgis.geometry.IGeometry geometry;
	private String name;
	private com.esri.arcgis.display.IFillSymbol symbol;

	public PolygonElement() throws java.io.IOException {
	}

	/**
	 * In this stub the fill symbol is only stored and no method reads it back, unlike ArcObjects,
	 * where the element exposes the symbol again and draws with it.
	 */
	public void setSymbol(com.esri.arcgis.display.IFillSymbol value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		symbol = value;
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return "Polygon";
	}

	public com.esri.arcgis.geometry.IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return geometry;
	}

	public void setGeometry(com.esri.arcgis.geometry.IGeometry value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		geometry = value;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public void setName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		name = value;
	}
}
