/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class ClassBreaksRenderer implements IClassBreaksRenderer {
	private com.esri.arcgis.display.ISymbol vBackgroundSymbol;
	private int vBreakCount;
	private String vField;
	private double vMinimumBreak;
	private String vNormalizationField;
	private double vNormalizationTotal;
	private int vNormalizationType;
	private String vRotationField;
	private int vRotationType;
	public ClassBreaksRenderer() throws java.io.IOException {
	}

	public com.esri.arcgis.display.ISymbol getBackgroundSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vBackgroundSymbol;
	}

	public String getDescription(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public String getLabel(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public double getMinimumBreak() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMinimumBreak;
	}

	public String getNormalizationField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vNormalizationField;
	}

	public double getNormalizationTotal() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vNormalizationTotal;
	}

	public int getNormalizationType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vNormalizationType;
	}

	public String getRotationField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vRotationField;
	}

	public int getRotationType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vRotationType;
	}

	public String getField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vField;
	}

	public int getBreakCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vBreakCount;
	}

	public double getBreak(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 0.0;
	}

	public com.esri.arcgis.display.ISymbol getSymbol(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}
}
