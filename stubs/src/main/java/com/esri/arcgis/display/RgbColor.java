/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

/** A colour of red, green and blue; its RGB number is red + green * 256 + blue * 65536. */
public class RgbColor implements IRgbColor {
	private int red, green, blue;
	private byte transparency;
	private boolean useWindowsDithering;

	/**
	 * Builds a plain Java object that holds its values in fields; the ArcObjects class instead
	 * creates a COM object and needs an initialized ArcGIS runtime.
	 */
	public RgbColor() throws java.io.IOException {
	}

	public int getRed() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return red;
	}

	public int getGreen() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return green;
	}

	public int getBlue() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return blue;
	}

	public void setRed(int v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		red = v & 0xFF;
	}

	public void setGreen(int v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		green = v & 0xFF;
	}

	public void setBlue(int v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		blue = v & 0xFF;
	}

	public int getRGB() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return red | green << 8 | blue << 16;
	}

	public void setRGB(int rgb) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		red = rgb & 0xFF;
		green = rgb >> 8 & 0xFF;
		blue = rgb >> 16 & 0xFF;
	}

	public byte getTransparency() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return transparency;
	}

	public void setTransparency(byte v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		transparency = v;
	}

	public boolean isUseWindowsDithering() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return useWindowsDithering;
	}

	public void setUseWindowsDithering(boolean v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		useWindowsDithering = v;
	}
}
