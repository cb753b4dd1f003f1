/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;

/** The page layout's frame that shows the map; it is named "layers". */
class MapFrame implements IElement, IElementProperties, IMapFrame {
	private final MemoryMap map;
	private String name = "layers";
	private IGeometry geometry;

	MapFrame(MemoryMap map) {
		this.map = map;
	}

	public IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return geometry;
	}

	public void setGeometry(IGeometry geometry) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.geometry = geometry;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.name = name;
	}

	public String getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return "Map Frame";
	}

	public IMap getMap() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return map;
	}

	public void setMapBounds(IEnvelope bounds) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		map.extent = bounds;
	}
}
