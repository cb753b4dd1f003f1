/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class SimpleFillSymbol implements ISimpleFillSymbol {
	private IColor color;
	private ILineSymbol outline;
	private int style;

	/**
	 * Colour, outline and style start as null and 0 here; ArcObjects gives a new fill symbol its
	 * own starting colour and outline.
	 */
	public SimpleFillSymbol() throws java.io.IOException {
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

	/**
	 * Null until setOutline is called in this stub, unlike ArcObjects, where a new fill symbol
	 * already has a line symbol as its outline.
	 */
	public ILineSymbol getOutline() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return outline;
	}

	public void setOutline(ILineSymbol value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		outline = value;
	}
}
