/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class RgbColor extends Color {
	private short vAlphaValue;
	private short vBlue;
	private short vGreen;
	private short vRed;
	private boolean vUseWindowsDithering;

	public short getRed() {
		return vRed;
	}

	public void setRed(short a0) {
		vRed = a0;
	}

	public short getGreen() {
		return vGreen;
	}

	public void setGreen(short a0) {
		vGreen = a0;
	}

	public short getBlue() {
		return vBlue;
	}

	public void setBlue(short a0) {
		vBlue = a0;
	}

	public short getAlphaValue() {
		return vAlphaValue;
	}

	public void setAlphaValue(short a0) {
		vAlphaValue = a0;
	}

	public boolean isUseWindowsDithering() {
		return vUseWindowsDithering;
	}

	public void setUseWindowsDithering(boolean a0) {
		vUseWindowsDithering = a0;
	}
}
