/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

/**
 * There are no setters, so every getter returns its field's default (null, 0 or 0.0). getBreak,
 * getSymbol, getLabel and getDescription return 0.0 or null for any index. ArcObjects instead
 * returns the breaks, symbols, labels and descriptions that were set on the renderer.
 */
public class ClassBreaksRenderer implements IClassBreaksRenderer {
	private com.esri.arcgis.display.ISymbol backgroundSymbol;
	private int breakCount;
	private String field;
	private double minimumBreak;
	private String normalizationField;
	private double normalizationTotal;
	private int normalizationType;
	private String rotationField;
	private int rotationType;

	public ClassBreaksRenderer() throws java.io.IOException {
	}

	public com.esri.arcgis.display.ISymbol getBackgroundSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return backgroundSymbol;
	}

	public String getDescription(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public String getLabel(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public double getMinimumBreak() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return minimumBreak;
	}

	public String getNormalizationField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return normalizationField;
	}

	public double getNormalizationTotal() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return normalizationTotal;
	}

	public int getNormalizationType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return normalizationType;
	}

	public String getRotationField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rotationField;
	}

	public int getRotationType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rotationType;
	}

	public String getField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return field;
	}

	public int getBreakCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return breakCount;
	}

	public double getBreak(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 0.0;
	}

	public com.esri.arcgis.display.ISymbol getSymbol(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}
}
