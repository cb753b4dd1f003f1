/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.ArrayList;
import java.util.List;

/** Polyline and polygon of the stand-in: parts (paths or rings) of vertices. */
abstract class MultiPart extends BaseGeometry
		implements IPointCollection, IGeometryCollection, ITopologicalOperator4, IRelationalOperator {
	final List<PointSet> parts = new ArrayList<PointSet>();

	abstract PointSet newPart() throws java.io.IOException;

	List<IPoint> vertices() {
		List<IPoint> res = new ArrayList<IPoint>();
		for (PointSet p : parts) {
			res.addAll(p.pts);
		}
		return res;
	}

	List<double[]> segments() {
		List<double[]> res = new ArrayList<double[]>();
		for (PointSet p : parts) {
			res.addAll(p.segments());
		}
		return res;
	}

	public int getPointCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vertices().size();
	}

	/** The vertex, given the spatial reference of this geometry as ArcObjects gives it. */
	public IPoint getPoint(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		IPoint p = vertices().get(index);
		p.setSpatialReferenceByRef(spatialReference);
		return p;
	}

	public void addPoint(IPoint point, Object before, Object after) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (parts.isEmpty()) {
			parts.add(newPart());
		}
		parts.get(parts.size() - 1).pts.add(point);
	}

	public int getGeometryCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return parts.size();
	}

	public IGeometry getGeometry(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return parts.get(index);
	}

	public void addGeometry(IGeometry geometry, Object before, Object after) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		parts.add((PointSet) geometry);
	}
}
