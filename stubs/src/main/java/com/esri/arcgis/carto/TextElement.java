/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class TextElement implements ITextElement, IElement, IElementProperties {
	private com.esri.arcgis.geometry.IGeometry geometry;
	private String name;
	private boolean scaleText;
	private com.esri.arcgis.display.ITextSymbol symbol;
	private String text;

	public TextElement() throws java.io.IOException {
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return "Text";
	}

	public String getText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return text;
	}

	public void setText(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		text = value;
	}

	public com.esri.arcgis.display.ITextSymbol getSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return symbol;
	}

	public void setSymbol(com.esri.arcgis.display.ITextSymbol value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		symbol = value;
	}

	/**
	 * The flag is only stored in this stub and nothing reads it, whereas in ArcObjects it decides
	 * whether the text element resizes with the map's reference scale.
	 */
	public void setScaleText(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		scaleText = value;
	}

	public com.esri.arcgis.geometry.IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return geometry;
	}

	public void setGeometry(com.esri.arcgis.geometry.IGeometry value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		geometry = value;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public void setName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		name = value;
	}
}
