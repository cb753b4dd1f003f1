/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleTextSymbol extends Symbol {
	private double vAngle;
	private Color vBackgroundColor;
	private Color vColor;
	private EsriFontDecoration vFontDecoration;
	private String vFontFamilyName;
	private EsriFontStyle vFontStyle;
	private EsriFontWeight vFontWeight;
	private EsriSimpleTextHorizontalAlignment vHorizontalAlignment;
	private Color vOutlineColor;
	private boolean vRightToLeft;
	private double vSize;
	private EsriSimpleTextVerticalAlignment vVerticalAlignment;
	private double vXOffset;
	private double vYOffset;

	public Color getColor() {
		return vColor;
	}

	public void setColor(Color a0) {
		vColor = a0;
	}

	public Color getBackgroundColor() {
		return vBackgroundColor;
	}

	public void setBackgroundColor(Color a0) {
		vBackgroundColor = a0;
	}

	public Color getOutlineColor() {
		return vOutlineColor;
	}

	public void setOutlineColor(Color a0) {
		vOutlineColor = a0;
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

	public boolean isRightToLeft() {
		return vRightToLeft;
	}

	public void setRightToLeft(boolean a0) {
		vRightToLeft = a0;
	}

	public String getFontFamilyName() {
		return vFontFamilyName;
	}

	public void setFontFamilyName(String a0) {
		vFontFamilyName = a0;
	}

	public EsriFontWeight getFontWeight() {
		return vFontWeight;
	}

	public void setFontWeight(EsriFontWeight a0) {
		vFontWeight = a0;
	}

	public EsriFontStyle getFontStyle() {
		return vFontStyle;
	}

	public void setFontStyle(EsriFontStyle a0) {
		vFontStyle = a0;
	}

	public EsriFontDecoration getFontDecoration() {
		return vFontDecoration;
	}

	public void setFontDecoration(EsriFontDecoration a0) {
		vFontDecoration = a0;
	}

	public EsriSimpleTextHorizontalAlignment getHorizontalAlignment() {
		return vHorizontalAlignment;
	}

	public void setHorizontalAlignment(EsriSimpleTextHorizontalAlignment a0) {
		vHorizontalAlignment = a0;
	}

	public EsriSimpleTextVerticalAlignment getVerticalAlignment() {
		return vVerticalAlignment;
	}

	public void setVerticalAlignment(EsriSimpleTextVerticalAlignment a0) {
		vVerticalAlignment = a0;
	}
}
