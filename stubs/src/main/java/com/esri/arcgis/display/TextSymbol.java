/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class TextSymbol implements ISimpleTextSymbol, IFormattedTextSymbol {
	private double angle;
	private double characterWidth;
	private IColor color;
	private int direction;
	private com.esri.arcgis.support.ms.stdole.Font font;
	private int horizontalAlignment;
	private boolean rightToLeft;
	private double size;
	private String text;
	private int verticalAlignment;
	private double xOffset;
	private double yOffset;

	/**
	 * Every property starts at Java's default here (0, false or null), so the font and colour are
	 * null until set; ArcObjects gives a new text symbol its own starting font, size and colour.
	 */
	public TextSymbol() throws java.io.IOException {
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

	public boolean isRightToLeft() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rightToLeft;
	}

	public void setRightToLeft(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		rightToLeft = value;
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

	public com.esri.arcgis.support.ms.stdole.Font getFont() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return font;
	}

	public void setFont(com.esri.arcgis.support.ms.stdole.Font value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		font = value;
	}

	public String getText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return text;
	}

	public void setText(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		text = value;
	}

	public int getHorizontalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		horizontalAlignment = value;
	}

	public int getVerticalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return verticalAlignment;
	}

	public void setVerticalAlignment(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		verticalAlignment = value;
	}

	/**
	 * No setter exists in this stub, so this always returns 0.
	 */
	public double getCharacterWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return characterWidth;
	}

	public void setDirection(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		direction = value;
	}
}
