/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleTextSymbol extends Symbol {
	private double angle;
	private Color backgroundColor;
	private Color color;
	private EsriFontDecoration fontDecoration;
	private String fontFamilyName;
	private EsriFontStyle fontStyle;
	private EsriFontWeight fontWeight;
	private EsriSimpleTextHorizontalAlignment horizontalAlignment;
	private Color outlineColor;
	private boolean rightToLeft;
	private double size;
	private EsriSimpleTextVerticalAlignment verticalAlignment;
	private double xOffset;
	private double yOffset;

	public Color getColor() {
		return color;
	}

	public void setColor(Color value) {
		color = value;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color value) {
		backgroundColor = value;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(Color value) {
		outlineColor = value;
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

	public boolean isRightToLeft() {
		return rightToLeft;
	}

	public void setRightToLeft(boolean value) {
		rightToLeft = value;
	}

	public String getFontFamilyName() {
		return fontFamilyName;
	}

	public void setFontFamilyName(String value) {
		fontFamilyName = value;
	}

	public EsriFontWeight getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(EsriFontWeight value) {
		fontWeight = value;
	}

	public EsriFontStyle getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(EsriFontStyle value) {
		fontStyle = value;
	}

	public EsriFontDecoration getFontDecoration() {
		return fontDecoration;
	}

	public void setFontDecoration(EsriFontDecoration value) {
		fontDecoration = value;
	}

	public EsriSimpleTextHorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(EsriSimpleTextHorizontalAlignment value) {
		horizontalAlignment = value;
	}

	public EsriSimpleTextVerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(EsriSimpleTextVerticalAlignment value) {
		verticalAlignment = value;
	}
}
