/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class SimpleRenderer implements ISimpleRenderer {
	private String description;
	private String label;
	private String rotationField;
	private int rotationType;
	private com.esri.arcgis.display.ISymbol symbol;
	private String transparencyField;

	public SimpleRenderer() throws java.io.IOException {
	}

	/**
	 * Nothing here sets the description, label, rotation or transparency fields, so these getters
	 * give null, and the rotation type stays 0.
	 */
	public String getDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return description;
	}

	public String getLabel() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return label;
	}

	public String getRotationField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rotationField;
	}

	public int getRotationType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rotationType;
	}

	public String getTransparencyField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return transparencyField;
	}

	public com.esri.arcgis.display.ISymbol getSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return symbol;
	}

	public void setSymbol(com.esri.arcgis.display.ISymbol value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		symbol = value;
	}
}
