/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class UniqueValueRenderer implements IUniqueValueRenderer {
	private String vDefaultLabel;
	private com.esri.arcgis.display.ISymbol vDefaultSymbol;
	private int vFieldCount;
	private String vFieldDelimiter;
	private String vRotationField;
	private int vRotationType;
	private String vTransparencyField;
	private boolean vUseDefaultSymbol;
	private int vValueCount;
	public UniqueValueRenderer() throws java.io.IOException {
	}

	public String getDefaultLabel() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDefaultLabel;
	}

	public String getDescription(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public String getLabel(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public String getFieldDelimiter() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFieldDelimiter;
	}

	public String getRotationField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vRotationField;
	}

	public int getRotationType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vRotationType;
	}

	public String getTransparencyField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vTransparencyField;
	}

	public int getFieldCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vFieldCount;
	}

	public String getField(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public int getValueCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vValueCount;
	}

	public String getValue(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public com.esri.arcgis.display.ISymbol getSymbol(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public com.esri.arcgis.display.ISymbol getDefaultSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDefaultSymbol;
	}

	public boolean isUseDefaultSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vUseDefaultSymbol;
	}

	public String getReferenceValue(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}
}
