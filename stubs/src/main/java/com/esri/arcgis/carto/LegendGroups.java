/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class LegendGroups implements IMapServerLegendGroups {
	private final java.util.List<IMapServerLegendGroup> items = new java.util.ArrayList<>();

	public void add(IMapServerLegendGroup group) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(group);
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public IMapServerLegendGroup getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(index);
	}
}
