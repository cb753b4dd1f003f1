/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class RgbColor extends Color {
	private short alphaValue;
	private short blue;
	private short green;
	private short red;
	private boolean useWindowsDithering;

	public short getRed() {
		return red;
	}

	public void setRed(short value) {
		red = value;
	}

	public short getGreen() {
		return green;
	}

	public void setGreen(short value) {
		green = value;
	}

	public short getBlue() {
		return blue;
	}

	public void setBlue(short value) {
		blue = value;
	}

	public short getAlphaValue() {
		return alphaValue;
	}

	public void setAlphaValue(short value) {
		alphaValue = value;
	}

	public boolean isUseWindowsDithering() {
		return useWindowsDithering;
	}

	public void setUseWindowsDithering(boolean value) {
		useWindowsDithering = value;
	}
}
