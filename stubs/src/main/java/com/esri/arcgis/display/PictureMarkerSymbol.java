/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class PictureMarkerSymbol implements IPictureMarkerSymbol {
	private double angle;
	private IColor backgroundColor;
	private IColor bitmapTransparencyColor;
	private IColor color;
	private com.esri.arcgis.support.ms.stdole.IPictureDisp picture;
	private double size;
	private double xOffset;
	private double xScale;
	private double yOffset;
	private double yScale;

	/**
	 * Every property starts at Java's default here (0, false or null) and nothing needs the ArcGIS
	 * runtime; no picture can be loaded, unlike ArcObjects, where the symbol holds a picture after
	 * it is loaded into it.
	 */
	public PictureMarkerSymbol() throws java.io.IOException {
	}

	public double getXScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return xScale;
	}

	public double getYScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return yScale;
	}

	/**
	 * Nothing in this stub sets the picture, so this always returns null; ArcObjects returns the
	 * picture the symbol was given.
	 */
	public com.esri.arcgis.support.ms.stdole.IPictureDisp getPicture() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return picture;
	}

	public IColor getBackgroundColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return backgroundColor;
	}

	public IColor getBitmapTransparencyColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return bitmapTransparencyColor;
	}

	public IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return color;
	}

	public void setColor(IColor value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		color = value;
	}

	public double getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return size;
	}

	public void setSize(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		size = value;
	}

	public double getAngle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return angle;
	}

	public void setAngle(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		angle = value;
	}

	public double getXOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return xOffset;
	}

	public void setXOffset(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		xOffset = value;
	}

	public double getYOffset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return yOffset;
	}

	public void setYOffset(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		yOffset = value;
	}
}
