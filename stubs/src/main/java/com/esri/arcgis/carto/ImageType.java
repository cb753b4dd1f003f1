/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ImageType implements IImageType {
	private int format;
	private int returnType;

	/**
	 * Builds no COM object and needs no ArcGIS runtime, unlike ArcObjects.
	 */
	public ImageType() throws java.io.IOException {
	}

	public int getFormat() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return format;
	}

	public void setFormat(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		format = value;
	}

	public int getReturnType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return returnType;
	}

	public void setReturnType(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		returnType = value;
	}
}
