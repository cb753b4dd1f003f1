/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.system.tagRECT;

import java.util.ArrayList;
import java.util.List;

/** A map of layers; as a view it draws nothing. */
class MemoryMap implements IMap, IActiveView {
	String name = "Layers";
	String description = "";
	int mapUnits;
	ISpatialReference spatialReference;
	IEnvelope extent;
	IEnvelope fullExtent;
	IGeometry clipGeometry;
	final List<ILayer> layers = new ArrayList<ILayer>();
	final Graphics graphics = new Graphics();

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public String getDescription() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return description;
	}

	public int getLayerCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return layers.size();
	}

	public ILayer getLayer(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return layers.get(index);
	}

	public void addLayer(ILayer layer) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		layers.add(layer);
	}

	public int getMapUnits() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return mapUnits;
	}

	public ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return spatialReference;
	}

	public void setClipGeometry(IGeometry geometry) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		clipGeometry = geometry;
	}

	/** The scale of the extent on a 96 dpi screen 1000 pixels wide. */
	public double getMapScale() throws java.io.IOException {
		// Treats map units as meters whatever mapUnits holds, unlike ArcGIS: 1000 pixels at 96 dpi
		// span about 0.2646 m, so an extent 2540 wide gives scale 9600.
		return extent == null ? 0 : (extent.getXMax() - extent.getXMin()) / (1000 / 96.0 * 0.0254);
	}

	public IEnvelope getExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return extent;
	}

	public IEnvelope getFullExtent() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fullExtent;
	}

	public IGraphicsContainer getGraphicsContainer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return graphics;
	}

	public void partialRefresh(int phase, Object data, IEnvelope envelope) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void output(int hdc, int dpi, tagRECT bounds, IEnvelope visibleBounds, Object cancel) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
