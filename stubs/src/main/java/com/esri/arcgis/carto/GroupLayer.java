/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class GroupLayer implements IGroupLayer {
	private final java.util.List<ILayer> items = new java.util.ArrayList<>();
	private double vMaximumScale;
	private double vMinimumScale;
	private String vName;
	private boolean vVisible;
	public GroupLayer() throws java.io.IOException {
	}

	public void add(ILayer a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add((ILayer) a0);
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vName;
	}

	public void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vName = a0;
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vVisible;
	}

	public void setVisible(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vVisible = a0;
	}

	public double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMinimumScale;
	}

	public double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMaximumScale;
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public ILayer getLayer(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return (ILayer) items.get(a0);
	}
}
