/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class LabelClassDescription {
	private String vLabelExpression;
	private Object vLabelPlacementDescription;
	private double vMaximumScale;
	private double vMinimumScale;
	private SimpleTextSymbol vSymbol;

	public String getLabelExpression() {
		return vLabelExpression;
	}

	public void setLabelExpression(String a0) {
		vLabelExpression = a0;
	}

	public double getMaximumScale() {
		return vMaximumScale;
	}

	public void setMaximumScale(double a0) {
		vMaximumScale = a0;
	}

	public double getMinimumScale() {
		return vMinimumScale;
	}

	public void setMinimumScale(double a0) {
		vMinimumScale = a0;
	}

	public Object getLabelPlacementDescription() {
		return vLabelPlacementDescription;
	}

	public void setLabelPlacementDescription(Object a0) {
		vLabelPlacementDescription = a0;
	}

	public SimpleTextSymbol getSymbol() {
		return vSymbol;
	}

	public void setSymbol(SimpleTextSymbol a0) {
		vSymbol = a0;
	}
}
