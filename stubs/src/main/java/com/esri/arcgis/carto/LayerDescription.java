/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class LayerDescription implements ILayerDescription {
	private String definitionExpression;
	private int id;
	private ILayerResultOptions layerResultOptions;
	private boolean visible;

	/**
	 * Visible starts false and ID 0; unlike ArcObjects, no COM object is made, so no ArcGIS
	 * runtime is needed.
	 */
	public LayerDescription() throws java.io.IOException {
	}

	public ILayerResultOptions getLayerResultOptions() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return layerResultOptions;
	}

	public void setLayerResultOptionsByRef(ILayerResultOptions value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		layerResultOptions = value;
	}

	public void setID(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		id = value;
	}

	public int getID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return id;
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return visible;
	}

	public void setVisible(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		visible = value;
	}

	public String getDefinitionExpression() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return definitionExpression;
	}

	public void setDefinitionExpression(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		definitionExpression = value;
	}
}
