/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class SimpleMarkerSymbol implements ISimpleMarkerSymbol {
	private double vAngle;
	private IColor vColor;
	private boolean vOutline;
	private IColor vOutlineColor;
	private double vOutlineSize;
	private double vSize;
	private int vStyle;
	private double vXOffset;
	private double vYOffset;
	public SimpleMarkerSymbol() throws java.io.IOException {
	}

	public int getStyle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vStyle;
	}

	public void setStyle(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vStyle = a0;
	}

	public boolean isOutline() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vOutline;
	}

	public void setOutline(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vOutline = a0;
	}

	public double getOutlineSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vOutlineSize;
	}

	public void setOutlineSize(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vOutlineSize = a0;
	}

	public IColor getOutlineColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vOutlineColor;
	}

	public void setOutlineColor(IColor a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vOutlineColor = a0;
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
