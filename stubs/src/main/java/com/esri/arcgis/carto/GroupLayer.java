/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

/**
 * Minimum and maximum scale have no setters here and stay 0, whereas the ArcObjects group layer
 * lets both be set.
 */
public class GroupLayer implements IGroupLayer {
	private final java.util.List<ILayer> items = new java.util.ArrayList<>();
	private double maximumScale;
	private double minimumScale;
	private String name;
	private boolean visible;

	public GroupLayer() throws java.io.IOException {
	}

	public void add(ILayer layer) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(layer);
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public void setName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		name = value;
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return visible;
	}

	public void setVisible(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		visible = value;
	}

	public double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return minimumScale;
	}

	public double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return maximumScale;
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public ILayer getLayer(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(index);
	}
}
