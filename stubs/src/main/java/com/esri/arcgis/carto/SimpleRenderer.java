/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class SimpleRenderer implements ISimpleRenderer {
	private String vDescription;
	private String vLabel;
	private String vRotationField;
	private int vRotationType;
	private com.esri.arcgis.display.ISymbol vSymbol;
	private String vTransparencyField;
	public SimpleRenderer() throws java.io.IOException {
	}

	public String getDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDescription;
	}

	public String getLabel() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLabel;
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

	public com.esri.arcgis.display.ISymbol getSymbol() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSymbol;
	}

	public void setSymbol(com.esri.arcgis.display.ISymbol a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSymbol = a0;
	}
}
