/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleRenderer {
	private String vDescription;
	private String vLabel;
	private String vRotationField;
	private EsriRotationType vRotationType;
	private Symbol vSymbol;
	private String vTransparencyField;

	public String getDescription() {
		return vDescription;
	}

	public void setDescription(String a0) {
		vDescription = a0;
	}

	public String getLabel() {
		return vLabel;
	}

	public void setLabel(String a0) {
		vLabel = a0;
	}

	public String getRotationField() {
		return vRotationField;
	}

	public void setRotationField(String a0) {
		vRotationField = a0;
	}

	public String getTransparencyField() {
		return vTransparencyField;
	}

	public void setTransparencyField(String a0) {
		vTransparencyField = a0;
	}

	public EsriRotationType getRotationType() {
		return vRotationType;
	}

	public void setRotationType(EsriRotationType a0) {
		vRotationType = a0;
	}

	public Symbol getSymbol() {
		return vSymbol;
	}

	public void setSymbol(Symbol a0) {
		vSymbol = a0;
	}
}
