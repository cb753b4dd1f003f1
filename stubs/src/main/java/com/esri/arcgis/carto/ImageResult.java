/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class ImageResult implements IImageResult {
	private int vHeight;
	private byte[] vMimeData;
	private int vWidth;

	public void setMimeData(byte[] a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vMimeData = a0;
	}

	public void setWidth(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vWidth = a0;
	}

	public void setHeight(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vHeight = a0;
	}

	public byte[] getMimeData() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMimeData;
	}

	public int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vWidth;
	}

	public int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vHeight;
	}
}
