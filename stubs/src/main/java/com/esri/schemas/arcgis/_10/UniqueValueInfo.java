/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class UniqueValueInfo {
	private String description;
	private String label;
	private Symbol symbol;
	private String value_;

	public String getValue() {
		return value_;
	}

	public void setValue(String value) {
		value_ = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol value) {
		symbol = value;
	}
}
