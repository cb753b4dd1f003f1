/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class ImageResult implements IImageResult {
	private int height;
	private byte[] mimeData;
	private int width;

	public void setMimeData(byte[] value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		mimeData = value;
	}

	public void setWidth(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		width = value;
	}

	public void setHeight(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		height = value;
	}

	public byte[] getMimeData() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return mimeData;
	}

	public int getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return width;
	}

	public int getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return height;
	}
}
