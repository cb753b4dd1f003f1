/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class TextSymbol implements ISimpleTextSymbol, IFormattedTextSymbol {
	private double vAngle;
	private double vCharacterWidth;
	private IColor vColor;
	private int vDirection;
	private com.esri.arcgis.support.ms.stdole.Font vFont;
	private int vHorizontalAlignment;
	private boolean vRightToLeft;
	private double vSize;
	private String vText;
	private int vVerticalAlignment;
	private double vXOffset;
	private double vYOffset;
	public TextSymbol() throws java.io.IOException {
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

	public boolean isRightToLeft() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vRightToLeft;
	}

	public void setRightToLeft(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vRightToLeft = a0;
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

	public com.esri.arcgis.support.ms.stdole.Font getFont() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFont;
	}

	public void setFont(com.esri.arcgis.support.ms.stdole.Font a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vFont = a0;
	}

	public String getText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vText;
	}

	public void setText(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vText = a0;
	}

	public int getHorizontalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vHorizontalAlignment;
	}

	public void setHorizontalAlignment(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vHorizontalAlignment = a0;
	}

	public int getVerticalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vVerticalAlignment;
	}

	public void setVerticalAlignment(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vVerticalAlignment = a0;
	}

	public double getCharacterWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vCharacterWidth;
	}

	public void setDirection(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vDirection = a0;
	}
}
