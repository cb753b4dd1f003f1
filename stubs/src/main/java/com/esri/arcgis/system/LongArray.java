/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class LongArray implements ILongArray {
	private final java.util.List<Integer> items = new java.util.ArrayList<>();

	public LongArray() throws java.io.IOException {
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public int getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return (int) items.get(index);
	}

	public void add(int element) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add((Integer) element);
	}
}
