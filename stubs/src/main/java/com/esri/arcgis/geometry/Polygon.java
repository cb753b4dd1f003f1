/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.List;

public class Polygon extends MultiPart implements IPolygon4 {
	public Polygon() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	PointSet newPart() throws java.io.IOException {
		return new Ring();
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriGeometryType.esriGeometryPolygon;
	}

	/** Every vertex of the other geometry lies inside a ring (even-odd rule). */
	public boolean contains(IGeometry other) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		List<IPoint> v = ((BaseGeometry) other).vertices();
		if (v.isEmpty() || parts.isEmpty()) {
			return false;
		}
		for (IPoint ip : v) {
			Point p = (Point) ip;
			boolean in = false;
			for (PointSet ring : parts) {
				List<IPoint> r = ring.pts;
				for (int i = 0; i < r.size(); i++) {
					double[] s = seg(r.get(i == 0 ? r.size() - 1 : i - 1), r.get(i));
					if ((s[1] > p.y) != (s[3] > p.y) && p.x < (s[2] - s[0]) * (p.y - s[1]) / (s[3] - s[1]) + s[0]) {
						in = !in;
					}
				}
			}
			if (!in) {
				return false;
			}
		}
		return true;
	}
}
