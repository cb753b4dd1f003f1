/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class PictureMarkerSymbol implements IPictureMarkerSymbol {
	private double vAngle;
	private IColor vBackgroundColor;
	private IColor vBitmapTransparencyColor;
	private IColor vColor;
	private com.esri.arcgis.support.ms.stdole.IPictureDisp vPicture;
	private double vSize;
	private double vXOffset;
	private double vXScale;
	private double vYOffset;
	private double vYScale;
	public PictureMarkerSymbol() throws java.io.IOException {
	}

	public double getXScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vXScale;
	}

	public double getYScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vYScale;
	}

	public com.esri.arcgis.support.ms.stdole.IPictureDisp getPicture() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vPicture;
	}

	public IColor getBackgroundColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vBackgroundColor;
	}

	public IColor getBitmapTransparencyColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vBitmapTransparencyColor;
	}

	public IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vColor;
	}

	public void setColor(IColor a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vColor = a0;
	}

	public double getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSize;
	}

	public void setSize(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSize = a0;
	}

	public double getAngle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vAngle;
	}

	public void setAngle(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vAngle = a0;
	}

	public double getXOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vXOffset;
	}

	public void setXOffset(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vXOffset = a0;
	}

	public double getYOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vYOffset;
	}

	public void setYOffset(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vYOffset = a0;
	}
}
