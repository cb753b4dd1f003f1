/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

public class ExportJPEG extends ExportImage {
	public ExportJPEG() throws java.io.IOException {
		super("jpeg");
	}
}
