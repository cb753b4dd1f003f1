/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

public class Array implements IArray {
	private final java.util.List<Object> items = new java.util.ArrayList<>();

	public Array() throws java.io.IOException {
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.size();
	}

	public Object getElement(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return items.get(index);
	}

	public void add(Object element) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		items.add(element);
	}
}
