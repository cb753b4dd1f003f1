/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class UniqueValueInfo {
	private String vDescription;
	private String vLabel;
	private Symbol vSymbol;
	private String vValue;

	public String getValue() {
		return vValue;
	}

	public void setValue(String a0) {
		vValue = a0;
	}

	public String getLabel() {
		return vLabel;
	}

	public void setLabel(String a0) {
		vLabel = a0;
	}

	public String getDescription() {
		return vDescription;
	}

	public void setDescription(String a0) {
		vDescription = a0;
	}

	public Symbol getSymbol() {
		return vSymbol;
	}

	public void setSymbol(Symbol a0) {
		vSymbol = a0;
	}
}
