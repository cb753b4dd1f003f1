/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class UniqueValueRenderer {
	private String defaultLabel;
	private Symbol defaultSymbol;
	private String field1;
	private String field2;
	private String field3;
	private String fieldDelimiter;
	private String rotationField;
	private EsriRotationType rotationType;
	private String transparencyField;
	private ArrayOfUniqueValueInfo uniqueValueInfos;

	public String getField1() {
		return field1;
	}

	public void setField1(String value) {
		field1 = value;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String value) {
		field2 = value;
	}

	public String getField3() {
		return field3;
	}

	public void setField3(String value) {
		field3 = value;
	}

	public String getFieldDelimiter() {
		return fieldDelimiter;
	}

	public void setFieldDelimiter(String value) {
		fieldDelimiter = value;
	}

	public String getDefaultLabel() {
		return defaultLabel;
	}

	public void setDefaultLabel(String value) {
		defaultLabel = value;
	}

	public Symbol getDefaultSymbol() {
		return defaultSymbol;
	}

	public void setDefaultSymbol(Symbol value) {
		defaultSymbol = value;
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

	public String getTransparencyField() {
		return transparencyField;
	}

	public void setTransparencyField(String value) {
		transparencyField = value;
	}

	public ArrayOfUniqueValueInfo getUniqueValueInfos() {
		return uniqueValueInfos;
	}

	public void setUniqueValueInfos(ArrayOfUniqueValueInfo value) {
		uniqueValueInfos = value;
	}
}
