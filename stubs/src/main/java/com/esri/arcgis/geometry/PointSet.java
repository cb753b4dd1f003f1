/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.ArrayList;
import java.util.List;

/** A run of vertices: the parts (paths, rings) and the multipoint of the stand-in. */
abstract class PointSet extends BaseGeometry implements IPointCollection {
	final List<IPoint> pts = new ArrayList<IPoint>();

	List<IPoint> vertices() {
		return pts;
	}

	List<double[]> segments() {
		List<double[]> res = new ArrayList<double[]>();
		for (int i = 1; i < pts.size(); i++) {
			res.add(seg(pts.get(i - 1), pts.get(i)));
		}
		return res;
	}

	public int getPointCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return pts.size();
	}

	public IPoint getPoint(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return pts.get(index);
	}

	public void addPoint(IPoint point, Object before, Object after) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		pts.add(point);
	}
}
