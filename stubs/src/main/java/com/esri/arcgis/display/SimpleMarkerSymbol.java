/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class SimpleMarkerSymbol implements ISimpleMarkerSymbol {
	private double angle;
	private IColor color;
	private boolean outline;
	private IColor outlineColor;
	private double outlineSize;
	private double size;
	private int style;
	private double xOffset;
	private double yOffset;

	/**
	 * Every property starts at Java's default here (0, false or null), so size is 0 and colour
	 * null until set; ArcObjects gives a new marker symbol its own starting size and colour.
	 */
	public SimpleMarkerSymbol() throws java.io.IOException {
	}

	public int getStyle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return style;
	}

	public void setStyle(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		style = value;
	}

	public boolean isOutline() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return outline;
	}

	public void setOutline(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		outline = value;
	}

	public double getOutlineSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return outlineSize;
	}

	public void setOutlineSize(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		outlineSize = value;
	}

	public IColor getOutlineColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return outlineColor;
	}

	public void setOutlineColor(IColor value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		outlineColor = value;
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
