/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

public class ExportGIF extends ExportImage {
	public ExportGIF() throws java.io.IOException {
		super("gif");
	}
}
