/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

class IdentifyResults implements IMapServerIdentifyResults {
	private final java.util.List<IMapServerIdentifyResult> items = new java.util.ArrayList<>();

	public void add(IMapServerIdentifyResult result) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(result);
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public IMapServerIdentifyResult getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(index);
	}
}
