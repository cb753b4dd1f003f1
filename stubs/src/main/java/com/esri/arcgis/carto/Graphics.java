/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import java.util.ArrayList;
import java.util.List;

/** Elements in the order they were added, walked with reset and next. */
class Graphics implements IGraphicsContainer {
	private final List<IElement> elements = new ArrayList<IElement>();
	private int position;

	public void reset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		position = 0;
	}

	public IElement next() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return position < elements.size() ? elements.get(position++) : null;
	}

	public void addElement(IElement element, int zorder) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		elements.add(element);
	}
}
