/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleRenderer {
	private String description;
	private String label;
	private String rotationField;
	private EsriRotationType rotationType;
	private Symbol symbol;
	private String transparencyField;

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value;
	}

	public String getRotationField() {
		return rotationField;
	}

	public void setRotationField(String value) {
		rotationField = value;
	}

	public String getTransparencyField() {
		return transparencyField;
	}

	public void setTransparencyField(String value) {
		transparencyField = value;
	}

	public EsriRotationType getRotationType() {
		return rotationType;
	}

	public void setRotationType(EsriRotationType value) {
		rotationType = value;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol value) {
		symbol = value;
	}
}
