/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class ClassBreaksRenderer {
	private FillSymbol vBackgroundSymbol;
	private ArrayOfClassBreakInfo vClassBreakInfos;
	private String vField;
	private double vMinimumValue;
	private String vNormalizationField;
	private double vNormalizationTotal;
	private EsriNormalizationType vNormalizationType;
	private String vRotationField;
	private EsriRotationType vRotationType;

	public String getField() {
		return vField;
	}

	public void setField(String a0) {
		vField = a0;
	}

	public double getMinimumValue() {
		return vMinimumValue;
	}

	public void setMinimumValue(double a0) {
		vMinimumValue = a0;
	}

	public String getNormalizationField() {
		return vNormalizationField;
	}

	public void setNormalizationField(String a0) {
		vNormalizationField = a0;
	}

	public double getNormalizationTotal() {
		return vNormalizationTotal;
	}

	public void setNormalizationTotal(double a0) {
		vNormalizationTotal = a0;
	}

	public EsriNormalizationType getNormalizationType() {
		return vNormalizationType;
	}

	public void setNormalizationType(EsriNormalizationType a0) {
		vNormalizationType = a0;
	}

	public String getRotationField() {
		return vRotationField;
	}

	public void setRotationField(String a0) {
		vRotationField = a0;
	}

	public EsriRotationType getRotationType() {
		return vRotationType;
	}

	public void setRotationType(EsriRotationType a0) {
		vRotationType = a0;
	}

	public FillSymbol getBackgroundSymbol() {
		return vBackgroundSymbol;
	}

	public void setBackgroundSymbol(FillSymbol a0) {
		vBackgroundSymbol = a0;
	}

	public ArrayOfClassBreakInfo getClassBreakInfos() {
		return vClassBreakInfos;
	}

	public void setClassBreakInfos(ArrayOfClassBreakInfo a0) {
		vClassBreakInfos = a0;
	}
}
