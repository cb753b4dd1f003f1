/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

public class ExportTIFF extends ExportImage {
	public ExportTIFF() throws java.io.IOException {
		super("tiff");
	}
}
