/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class ClassBreakInfo {
	private double classMaximumValue;
	private String description;
	private String label;
	private Symbol symbol;

	public double getClassMaximumValue() {
		return classMaximumValue;
	}

	public void setClassMaximumValue(double value) {
		classMaximumValue = value;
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
