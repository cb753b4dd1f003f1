/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

/** A colour of red, green and blue; its RGB number is red + green * 256 + blue * 65536. */
public class RgbColor implements IRgbColor {
	private int red, green, blue;
	private byte transparency;
	private boolean useWindowsDithering;

	public RgbColor() throws java.io.IOException {
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public void setRed(int v) {
		red = v & 0xFF;
	}

	public void setGreen(int v) {
		green = v & 0xFF;
	}

	public void setBlue(int v) {
		blue = v & 0xFF;
	}

	public int getRGB() {
		return red | green << 8 | blue << 16;
	}

	public void setRGB(int rgb) {
		red = rgb & 0xFF;
		green = rgb >> 8 & 0xFF;
		blue = rgb >> 16 & 0xFF;
	}

	public byte getTransparency() {
		return transparency;
	}

	public void setTransparency(byte v) {
		transparency = v;
	}

	public boolean isUseWindowsDithering() {
		return useWindowsDithering;
	}

	public void setUseWindowsDithering(boolean v) {
		useWindowsDithering = v;
	}
}
