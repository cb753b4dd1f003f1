/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ImageDescription {
	private IImageDisplay vDisplay;
	private IImageType vType;
	public ImageDescription() throws java.io.IOException {
	}

	public IImageDisplay getDisplay() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDisplay;
	}

	public void setDisplay(IImageDisplay a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vDisplay = a0;
	}

	public IImageType getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vType;
	}

	public void setType(IImageType a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vType = a0;
	}

	public void release() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
