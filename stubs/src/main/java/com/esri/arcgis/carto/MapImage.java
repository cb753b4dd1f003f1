/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class MapImage implements IMapImage {
	private int height;
	private com.esri.arcgis.geometry.IEnvelope mapExtent;
	private double mapScale;
	private byte[] mimeData;
	private String url;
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

	public void setURL(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		url = value;
	}

	public void setMapExtent(com.esri.arcgis.geometry.IEnvelope value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		mapExtent = value;
	}

	public void setMapScale(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		mapScale = value;
	}

	public String getURL() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return url;
	}

	public com.esri.arcgis.geometry.IEnvelope getMapExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return mapExtent;
	}

	public double getMapScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return mapScale;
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
