/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class LineSymbol extends Symbol {
	private Color vColor;
	private double vWidth;

	public Color getColor() {
		return vColor;
	}

	public void setColor(Color a0) {
		vColor = a0;
	}

	public double getWidth() {
		return vWidth;
	}

	public void setWidth(double a0) {
		vWidth = a0;
	}
}
