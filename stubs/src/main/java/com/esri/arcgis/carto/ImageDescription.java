/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ImageDescription {
	private IImageDisplay display;
	private IImageType type;

	public ImageDescription() throws java.io.IOException {
	}

	public IImageDisplay getDisplay() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return display;
	}

	public void setDisplay(IImageDisplay value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		display = value;
	}

	public IImageType getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return type;
	}

	public void setType(IImageType value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		type = value;
	}

	/**
	 * Does nothing in this stub; in ArcObjects, release frees the COM object behind this proxy.
	 */
	public void release() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
