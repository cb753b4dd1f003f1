/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

public class ExportBMP extends ExportImage {
	public ExportBMP() throws java.io.IOException {
		super("bmp");
	}
}
