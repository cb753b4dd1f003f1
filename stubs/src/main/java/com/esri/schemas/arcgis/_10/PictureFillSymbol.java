/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class PictureFillSymbol extends FillSymbol {
	private double vAngle;
	private Color vBgColor;
	private Color vBitmapTransColor;
	private int vHeight;
	private byte[] vPicture;
	private String vPictureUri;
	private int vWidth;
	private double vXOffset;
	private double vXScale;
	private double vYOffset;
	private double vYScale;

	public double getAngle() {
		return vAngle;
	}

	public void setAngle(double a0) {
		vAngle = a0;
	}

	public double getXScale() {
		return vXScale;
	}

	public void setXScale(double a0) {
		vXScale = a0;
	}

	public double getYScale() {
		return vYScale;
	}

	public void setYScale(double a0) {
		vYScale = a0;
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

	public int getWidth() {
		return vWidth;
	}

	public void setWidth(int a0) {
		vWidth = a0;
	}

	public int getHeight() {
		return vHeight;
	}

	public void setHeight(int a0) {
		vHeight = a0;
	}

	public Color getBgColor() {
		return vBgColor;
	}

	public void setBgColor(Color a0) {
		vBgColor = a0;
	}

	public Color getBitmapTransColor() {
		return vBitmapTransColor;
	}

	public void setBitmapTransColor(Color a0) {
		vBitmapTransColor = a0;
	}

	public String getPictureUri() {
		return vPictureUri;
	}

	public void setPictureUri(String a0) {
		vPictureUri = a0;
	}

	public byte[] getPicture() {
		return vPicture;
	}

	public void setPicture(byte[] a0) {
		vPicture = a0;
	}
}
