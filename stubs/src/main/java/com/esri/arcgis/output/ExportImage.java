/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.output;

import com.esri.arcgis.geometry.IEnvelope;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Writes the export file when exporting finishes: a blank image of the pixel bounds' size for
 * image formats, an empty file for others. Nothing is drawn.
 */
public class ExportImage implements IExport {
	private final String format;
	private String fileName;
	private double resolution = 96;
	private IEnvelope pixelBounds;

	ExportImage(String format) {
		this.format = format;
	}

	public void setExportFileName(String fileName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.fileName = fileName;
	}

	public void setResolution(double resolution) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.resolution = resolution;
	}

	public double getResolution() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return resolution;
	}

	public void setPixelBounds(IEnvelope pixelBounds) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.pixelBounds = pixelBounds;
	}

	public int startExporting() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 1;
	}

	public void finishExporting() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		File out = new File(fileName);
		int w = pixelBounds == null ? 0 : (int) Math.round(pixelBounds.getXMax() - pixelBounds.getXMin());
		int h = pixelBounds == null ? 0 : (int) Math.round(Math.abs(pixelBounds.getYMax() - pixelBounds.getYMin()));
		if (w > 0 && h > 0 && ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out)) {
			return;
		}
		Files.write(out.toPath(), new byte[0]);
	}

	public void cleanup() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
