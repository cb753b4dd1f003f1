/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleMarkerSymbol extends Symbol {
	private double vAngle;
	private Color vColor;
	private boolean vOutline;
	private Color vOutlineColor;
	private double vOutlineSize;
	private double vSize;
	private EsriSimpleMarkerStyle vStyle;
	private double vXOffset;
	private double vYOffset;

	public EsriSimpleMarkerStyle getStyle() {
		return vStyle;
	}

	public void setStyle(EsriSimpleMarkerStyle a0) {
		vStyle = a0;
	}

	public Color getColor() {
		return vColor;
	}

	public void setColor(Color a0) {
		vColor = a0;
	}

	public double getSize() {
		return vSize;
	}

	public void setSize(double a0) {
		vSize = a0;
	}

	public double getAngle() {
		return vAngle;
	}

	public void setAngle(double a0) {
		vAngle = a0;
	}

	public double getXOffset() {
		return vXOffset;
	}

	public void setXOffset(double a0) {
		vXOffset = a0;
	}

	public double getYOffset() {
		return vYOffset;
	}

	public void setYOffset(double a0) {
		vYOffset = a0;
	}

	public boolean isOutline() {
		return vOutline;
	}

	public void setOutline(boolean a0) {
		vOutline = a0;
	}

	public Color getOutlineColor() {
		return vOutlineColor;
	}

	public void setOutlineColor(Color a0) {
		vOutlineColor = a0;
	}

	public double getOutlineSize() {
		return vOutlineSize;
	}

	public void setOutlineSize(double a0) {
		vOutlineSize = a0;
	}
}
