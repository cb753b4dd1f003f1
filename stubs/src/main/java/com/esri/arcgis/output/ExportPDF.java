/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

public class ExportPDF extends ExportImage {
	private int vColorspace;
	private boolean vCompressed;
	private boolean vEmbedFonts;
	private boolean vExportMeasureInfo;
	private int vExportPDFLayersAndFeatureAttributes;
	private int vExportPictureSymbolOptions;
	private int vImageCompression;
	private boolean vPolygonizeMarkers;
	public ExportPDF() throws java.io.IOException {
		super("pdf");
	}

	public void setExportPDFLayersAndFeatureAttributes(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vExportPDFLayersAndFeatureAttributes = a0;
	}

	public void setExportPictureSymbolOptions(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vExportPictureSymbolOptions = a0;
	}

	public void setCompressed(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vCompressed = a0;
	}

	public void setEmbedFonts(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vEmbedFonts = a0;
	}

	public void setPolygonizeMarkers(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vPolygonizeMarkers = a0;
	}

	public void setColorspace(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vColorspace = a0;
	}

	public void setExportMeasureInfo(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vExportMeasureInfo = a0;
	}

	public void setImageCompression(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vImageCompression = a0;
	}
}
