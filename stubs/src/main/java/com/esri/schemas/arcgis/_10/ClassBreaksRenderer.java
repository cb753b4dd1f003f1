/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class ClassBreaksRenderer {
	private FillSymbol backgroundSymbol;
	private ArrayOfClassBreakInfo classBreakInfos;
	private String field;
	private double minimumValue;
	private String normalizationField;
	private double normalizationTotal;
	private EsriNormalizationType normalizationType;
	private String rotationField;
	private EsriRotationType rotationType;

	public String getField() {
		return field;
	}

	public void setField(String value) {
		field = value;
	}

	public double getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(double value) {
		minimumValue = value;
	}

	public String getNormalizationField() {
		return normalizationField;
	}

	public void setNormalizationField(String value) {
		normalizationField = value;
	}

	public double getNormalizationTotal() {
		return normalizationTotal;
	}

	public void setNormalizationTotal(double value) {
		normalizationTotal = value;
	}

	public EsriNormalizationType getNormalizationType() {
		return normalizationType;
	}

	public void setNormalizationType(EsriNormalizationType value) {
		normalizationType = value;
	}

	public String getRotationField() {
		return rotationField;
	}

	public void setRotationField(String value) {
		rotationField = value;
	}

	public EsriRotationType getRotationType() {
		return rotationType;
	}

	public void setRotationType(EsriRotationType value) {
		rotationType = value;
	}

	public FillSymbol getBackgroundSymbol() {
		return backgroundSymbol;
	}

	public void setBackgroundSymbol(FillSymbol value) {
		backgroundSymbol = value;
	}

	public ArrayOfClassBreakInfo getClassBreakInfos() {
		return classBreakInfos;
	}

	public void setClassBreakInfos(ArrayOfClassBreakInfo value) {
		classBreakInfos = value;
	}
}
