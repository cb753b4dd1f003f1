/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class UniqueValueRenderer {
	private String vDefaultLabel;
	private Symbol vDefaultSymbol;
	private String vField1;
	private String vField2;
	private String vField3;
	private String vFieldDelimiter;
	private String vRotationField;
	private EsriRotationType vRotationType;
	private String vTransparencyField;
	private ArrayOfUniqueValueInfo vUniqueValueInfos;

	public String getField1() {
		return vField1;
	}

	public void setField1(String a0) {
		vField1 = a0;
	}

	public String getField2() {
		return vField2;
	}

	public void setField2(String a0) {
		vField2 = a0;
	}

	public String getField3() {
		return vField3;
	}

	public void setField3(String a0) {
		vField3 = a0;
	}

	public String getFieldDelimiter() {
		return vFieldDelimiter;
	}

	public void setFieldDelimiter(String a0) {
		vFieldDelimiter = a0;
	}

	public String getDefaultLabel() {
		return vDefaultLabel;
	}

	public void setDefaultLabel(String a0) {
		vDefaultLabel = a0;
	}

	public Symbol getDefaultSymbol() {
		return vDefaultSymbol;
	}

	public void setDefaultSymbol(Symbol a0) {
		vDefaultSymbol = a0;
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

	public String getTransparencyField() {
		return vTransparencyField;
	}

	public void setTransparencyField(String a0) {
		vTransparencyField = a0;
	}

	public ArrayOfUniqueValueInfo getUniqueValueInfos() {
		return vUniqueValueInfos;
	}

	public void setUniqueValueInfos(ArrayOfUniqueValueInfo a0) {
		vUniqueValueInfos = a0;
	}
}
