/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

public class ExportPNG extends ExportImage {
	public ExportPNG() throws java.io.IOException {
		super("png");
	}
}
