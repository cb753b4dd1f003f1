/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ImageType implements IImageType {
	private int vFormat;
	private int vReturnType;
	public ImageType() throws java.io.IOException {
	}

	public int getFormat() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFormat;
	}

	public void setFormat(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vFormat = a0;
	}

	public int getReturnType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vReturnType;
	}

	public void setReturnType(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vReturnType = a0;
	}
}
