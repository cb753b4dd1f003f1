/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ImageDisplay implements IImageDisplay {
	private double deviceResolution;
	private int height;
	private int width;

	/**
	 * Fields stay 0 until set, and no COM object or ArcGIS runtime is needed, unlike ArcObjects.
	 */
	public ImageDisplay() throws java.io.IOException {
	}

	public int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return width;
	}

	public void setWidth(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		width = value;
	}

	public int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return height;
	}

	public void setHeight(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		height = value;
	}

	public double getDeviceResolution() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return deviceResolution;
	}

	public void setDeviceResolution(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		deviceResolution = value;
	}
}
