/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class LegendInfos implements IMapServerLegendInfos {
	private final java.util.List<IMapServerLegendInfo> items = new java.util.ArrayList<>();

	public void add(IMapServerLegendInfo info) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(info);
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public IMapServerLegendInfo getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(index);
	}
}
