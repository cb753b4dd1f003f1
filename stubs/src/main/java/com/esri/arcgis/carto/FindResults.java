/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class FindResults implements IMapServerFindResults {
	private final java.util.List<IMapServerFindResult> items = new java.util.ArrayList<>();

	public void add(IMapServerFindResult a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(a0);
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public IMapServerFindResult getElement(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(a0);
	}
}
