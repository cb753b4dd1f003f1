/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class MapImage implements IMapImage {
	private int vHeight;
	private com.esri.arcgis.geometry.IEnvelope vMapExtent;
	private double vMapScale;
	private byte[] vMimeData;
	private String vURL;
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

	public void setURL(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vURL = a0;
	}

	public void setMapExtent(com.esri.arcgis.geometry.IEnvelope a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vMapExtent = a0;
	}

	public void setMapScale(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vMapScale = a0;
	}

	public String getURL() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vURL;
	}

	public com.esri.arcgis.geometry.IEnvelope getMapExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMapExtent;
	}

	public double getMapScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMapScale;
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
