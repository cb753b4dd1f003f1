/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class LayerDescription implements ILayerDescription {
	private String vDefinitionExpression;
	private int vID;
	private ILayerResultOptions vLayerResultOptions;
	private boolean vVisible;
	public LayerDescription() throws java.io.IOException {
	}

	public ILayerResultOptions getLayerResultOptions() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLayerResultOptions;
	}

	public void setLayerResultOptionsByRef(ILayerResultOptions a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vLayerResultOptions = a0;
	}

	public void setID(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vID = a0;
	}

	public int getID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vID;
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vVisible;
	}

	public void setVisible(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vVisible = a0;
	}

	public String getDefinitionExpression() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vDefinitionExpression;
	}

	public void setDefinitionExpression(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vDefinitionExpression = a0;
	}
}
