/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class MapLayerInfos implements IMapLayerInfos {
	private final java.util.List<IMapLayerInfo> items = new java.util.ArrayList<>();

	public void add(IMapLayerInfo info) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(info);
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public IMapLayerInfo getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(index);
	}
}
