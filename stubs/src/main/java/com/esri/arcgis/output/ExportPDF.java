/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

/**
 * Here the options are stored but never read, and finishExporting leaves an empty file because
 * ImageIO has no standard pdf writer; ArcObjects writes a real PDF.
 */
public class ExportPDF extends ExportImage {
	private int colorspace;
	private boolean compressed;
	private boolean embedFonts;
	private boolean exportMeasureInfo;
	private int exportPDFLayersAndFeatureAttributes;
	private int exportPictureSymbolOptions;
	private int imageCompression;
	private boolean polygonizeMarkers;

	public ExportPDF() throws java.io.IOException {
		super("pdf");
	}

	public void setExportPDFLayersAndFeatureAttributes(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		exportPDFLayersAndFeatureAttributes = value;
	}

	public void setExportPictureSymbolOptions(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		exportPictureSymbolOptions = value;
	}

	public void setCompressed(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		compressed = value;
	}

	public void setEmbedFonts(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		embedFonts = value;
	}

	public void setPolygonizeMarkers(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		polygonizeMarkers = value;
	}

	public void setColorspace(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		colorspace = value;
	}

	public void setExportMeasureInfo(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		exportMeasureInfo = value;
	}

	public void setImageCompression(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		imageCompression = value;
	}
}
