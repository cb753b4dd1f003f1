/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ServerSymbolOutputOptions {
	private int vPictureOutputType;
	public ServerSymbolOutputOptions() throws java.io.IOException {
	}

	public void setPictureOutputType(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vPictureOutputType = a0;
	}
}
