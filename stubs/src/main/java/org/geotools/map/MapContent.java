/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * layer list and the viewport of a map.
 */
public class MapContent {
	private final List<Layer> layerList = new CopyOnWriteArrayList<Layer>();
	protected MapViewport viewport;

	public List<Layer> layers() {
		return layerList;
	}

	public boolean addLayer(Layer layer) {
		return layerList.add(layer);
	}

	public boolean removeLayer(Layer layer) {
		return layerList.remove(layer);
	}

	public synchronized MapViewport getViewport() {
		if (viewport == null) {
			viewport = new MapViewport();
		}
		return viewport;
	}

	/** The viewport's system; until it has one, that of the first layer whose bounds have one. */
	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		CoordinateReferenceSystem crs = getViewport().getCoordinateReferenceSystem();
		for (int i = 0; crs == null && i < layerList.size(); i++) {
			ReferencedEnvelope b = layerList.get(i).getBounds();
			crs = b == null ? null : b.getCoordinateReferenceSystem();
		}
		return crs;
	}
}
