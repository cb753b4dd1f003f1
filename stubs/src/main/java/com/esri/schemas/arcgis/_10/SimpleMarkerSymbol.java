/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleMarkerSymbol extends Symbol {
	private double angle;
	private Color color;
	private boolean outline;
	private Color outlineColor;
	private double outlineSize;
	private double size;
	private EsriSimpleMarkerStyle style;
	private double xOffset;
	private double yOffset;

	public EsriSimpleMarkerStyle getStyle() {
		return style;
	}

	public void setStyle(EsriSimpleMarkerStyle value) {
		style = value;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color value) {
		color = value;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double value) {
		size = value;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double value) {
		angle = value;
	}

	public double getXOffset() {
		return xOffset;
	}

	public void setXOffset(double value) {
		xOffset = value;
	}

	public double getYOffset() {
		return yOffset;
	}

	public void setYOffset(double value) {
		yOffset = value;
	}

	public boolean isOutline() {
		return outline;
	}

	public void setOutline(boolean value) {
		outline = value;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(Color value) {
		outlineColor = value;
	}

	public double getOutlineSize() {
		return outlineSize;
	}

	public void setOutlineSize(double value) {
		outlineSize = value;
	}
}
