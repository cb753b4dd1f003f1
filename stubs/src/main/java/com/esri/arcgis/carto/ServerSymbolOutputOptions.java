/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ServerSymbolOutputOptions {
	private int pictureOutputType;

	public ServerSymbolOutputOptions() throws java.io.IOException {
	}

	public void setPictureOutputType(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		pictureOutputType = value;
	}
}
