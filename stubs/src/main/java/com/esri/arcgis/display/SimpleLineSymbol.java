/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class SimpleLineSymbol implements ISimpleLineSymbol {
	private IColor color;
	private int style;
	private double width;

	/**
	 * Colour, style and width start as null and 0 here; ArcObjects gives a new line symbol its own
	 * starting colour and width.
	 */
	public SimpleLineSymbol() throws java.io.IOException {
	}

	public int getStyle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return style;
	}

	public void setStyle(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		style = value;
	}

	public IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return color;
	}

	public void setColor(IColor value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		color = value;
	}

	public double getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return width;
	}

	public void setWidth(double value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		width = value;
	}
}
