/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class FillSymbol extends Symbol {
	private Color color;
	private LineSymbol outline;

	public Color getColor() {
		return color;
	}

	public void setColor(Color value) {
		color = value;
	}

	public LineSymbol getOutline() {
		return outline;
	}

	public void setOutline(LineSymbol value) {
		outline = value;
	}
}
