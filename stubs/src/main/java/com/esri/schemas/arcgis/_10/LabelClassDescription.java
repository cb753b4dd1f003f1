/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class LabelClassDescription {
	private String labelExpression;
	private Object labelPlacementDescription;
	private double maximumScale;
	private double minimumScale;
	private SimpleTextSymbol symbol;

	public String getLabelExpression() {
		return labelExpression;
	}

	public void setLabelExpression(String value) {
		labelExpression = value;
	}

	public double getMaximumScale() {
		return maximumScale;
	}

	public void setMaximumScale(double value) {
		maximumScale = value;
	}

	public double getMinimumScale() {
		return minimumScale;
	}

	public void setMinimumScale(double value) {
		minimumScale = value;
	}

	public Object getLabelPlacementDescription() {
		return labelPlacementDescription;
	}

	public void setLabelPlacementDescription(Object value) {
		labelPlacementDescription = value;
	}

	public SimpleTextSymbol getSymbol() {
		return symbol;
	}

	public void setSymbol(SimpleTextSymbol value) {
		symbol = value;
	}
}
