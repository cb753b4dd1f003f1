/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class UniqueValueRenderer implements IUniqueValueRenderer {
	private String defaultLabel;
	private com.esri.arcgis.display.ISymbol defaultSymbol;
	private int fieldCount;
	private String fieldDelimiter;
	private String rotationField;
	private int rotationType;
	private String transparencyField;
	private boolean useDefaultSymbol;
	private int valueCount;

	public UniqueValueRenderer() throws java.io.IOException {
	}

	public String getDefaultLabel() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return defaultLabel;
	}

	/**
	 * Description, label, field, value, symbol and reference value return null for any argument,
	 * where ArcGIS returns what was stored; nothing here sets the field or value counts, so both
	 * stay 0.
	 */
	public String getDescription(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public String getLabel(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public String getFieldDelimiter() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fieldDelimiter;
	}

	public String getRotationField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rotationField;
	}

	public int getRotationType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rotationType;
	}

	public String getTransparencyField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return transparencyField;
	}

	public int getFieldCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fieldCount;
	}

	public String getField(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public int getValueCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return valueCount;
	}

	public String getValue(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public com.esri.arcgis.display.ISymbol getSymbol(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public com.esri.arcgis.display.ISymbol getDefaultSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return defaultSymbol;
	}

	public boolean isUseDefaultSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return useDefaultSymbol;
	}

	public String getReferenceValue(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}
}
