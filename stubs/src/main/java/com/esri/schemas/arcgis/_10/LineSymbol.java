/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class LineSymbol extends Symbol {
	private Color color;
	private double width;

	public Color getColor() {
		return color;
	}

	public void setColor(Color value) {
		color = value;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double value) {
		width = value;
	}
}
