/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class FillSymbol extends Symbol {
	private Color vColor;
	private LineSymbol vOutline;

	public Color getColor() {
		return vColor;
	}

	public void setColor(Color a0) {
		vColor = a0;
	}

	public LineSymbol getOutline() {
		return vOutline;
	}

	public void setOutline(LineSymbol a0) {
		vOutline = a0;
	}
}
