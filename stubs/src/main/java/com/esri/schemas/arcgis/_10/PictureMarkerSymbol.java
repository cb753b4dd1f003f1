/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class PictureMarkerSymbol extends Symbol {
	private double angle;
	private Color bgColor;
	private Color bitmapTransColor;
	private Color color;
	private int height;
	private byte[] picture;
	private String pictureUri;
	private double size;
	private int width;
	private double xOffset;
	private double xScale;
	private double yOffset;
	private double yScale;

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

	public double getXScale() {
		return xScale;
	}

	public void setXScale(double value) {
		xScale = value;
	}

	public double getYScale() {
		return yScale;
	}

	public void setYScale(double value) {
		yScale = value;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int value) {
		width = value;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int value) {
		height = value;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color value) {
		bgColor = value;
	}

	public Color getBitmapTransColor() {
		return bitmapTransColor;
	}

	public void setBitmapTransColor(Color value) {
		bitmapTransColor = value;
	}

	public String getPictureUri() {
		return pictureUri;
	}

	public void setPictureUri(String value) {
		pictureUri = value;
	}

	public byte[] getPicture() {
		return picture;
	}

	public void setPicture(byte[] value) {
		picture = value;
	}
}
