/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class TextElement implements ITextElement, IElement, IElementProperties {
	private com.esri.arcgis.geometry.IGeometry vGeometry;
	private String vName;
	private boolean vScaleText;
	private com.esri.arcgis.display.ITextSymbol vSymbol;
	private String vText;
	public TextElement() throws java.io.IOException {
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return "Text";
	}

	public String getText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vText;
	}

	public void setText(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vText = a0;
	}

	public com.esri.arcgis.display.ITextSymbol getSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSymbol;
	}

	public void setSymbol(com.esri.arcgis.display.ITextSymbol a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSymbol = a0;
	}

	public void setScaleText(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vScaleText = a0;
	}

	public com.esri.arcgis.geometry.IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vGeometry;
	}

	public void setGeometry(com.esri.arcgis.geometry.IGeometry a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vGeometry = a0;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vName;
	}

	public void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vName = a0;
	}
}
