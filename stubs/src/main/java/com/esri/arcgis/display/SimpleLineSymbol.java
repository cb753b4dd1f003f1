/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class SimpleLineSymbol implements ISimpleLineSymbol {
	private IColor vColor;
	private int vStyle;
	private double vWidth;
	public SimpleLineSymbol() throws java.io.IOException {
	}

	public int getStyle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vStyle;
	}

	public void setStyle(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vStyle = a0;
	}

	public IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vColor;
	}

	public void setColor(IColor a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vColor = a0;
	}

	public double getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vWidth;
	}

	public void setWidth(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vWidth = a0;
	}
}
