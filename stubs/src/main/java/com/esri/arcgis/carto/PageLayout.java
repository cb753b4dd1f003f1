/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.system.tagRECT;

/** A page of elements (the map frame and texts); as a view it draws nothing. */
public class PageLayout implements IPageLayout, IGraphicsContainer, IActiveView {
	private final Graphics graphics = new Graphics();
	private MemoryMap map = new MemoryMap();

	public PageLayout() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	PageLayout(MemoryMap map) throws java.io.IOException {
		this.map = map;
		graphics.addElement(new MapFrame(map), 0);
	}

	public void reset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		graphics.reset();
	}

	public IElement next() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return graphics.next();
	}

	public void addElement(IElement element, int zorder) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		graphics.addElement(element, zorder);
	}

	/**
	 * Both extents come from the map, unlike ArcGIS, where a page layout's extent is in page units
	 * rather than map units.
	 */
	public IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return map.extent;
	}

	public IEnvelope getFullExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return map.fullExtent;
	}

	public IGraphicsContainer getGraphicsContainer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return this;
	}

	public void partialRefresh(int phase, Object data, IEnvelope envelope) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void output(int hdc, int dpi, tagRECT bounds, IEnvelope visibleBounds, Object cancel) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
