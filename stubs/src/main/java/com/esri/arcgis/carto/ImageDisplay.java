/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ImageDisplay implements IImageDisplay {
	private double vDeviceResolution;
	private int vHeight;
	private int vWidth;
	public ImageDisplay() throws java.io.IOException {
	}

	public int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vWidth;
	}

	public void setWidth(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vWidth = a0;
	}

	public int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vHeight;
	}

	public void setHeight(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vHeight = a0;
	}

	public double getDeviceResolution() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDeviceResolution;
	}

	public void setDeviceResolution(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vDeviceResolution = a0;
	}
}
