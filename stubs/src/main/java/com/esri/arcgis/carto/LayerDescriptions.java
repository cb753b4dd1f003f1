/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class LayerDescriptions implements ILayerDescriptions {
	private final java.util.List<ILayerDescription> items = new java.util.ArrayList<>();

	public LayerDescriptions() throws java.io.IOException {
	}

	/**
	 * Does nothing in this stub; in ArcObjects, release frees the COM object behind this proxy.
	 */
	public void release() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public ILayerDescription getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(index);
	}

	public void add(ILayerDescription description) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(description);
	}
}
