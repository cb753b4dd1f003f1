/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.List;

public class Polyline extends MultiPart implements IPolyline {
	public Polyline() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	PointSet newPart() throws java.io.IOException {
		return new Path();
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriGeometryType.esriGeometryPolyline;
	}

	public IPoint getFromPoint() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		List<IPoint> v = vertices();
		return v.isEmpty() ? null : v.get(0);
	}

	public IPoint getToPoint() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		List<IPoint> v = vertices();
		return v.isEmpty() ? null : v.get(v.size() - 1);
	}

	public void setFromPoint(IPoint point) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (parts.isEmpty() || parts.get(0).pts.isEmpty()) {
			addPoint(point, null, null);
		} else {
			parts.get(0).pts.set(0, point);
		}
	}

	public void setToPoint(IPoint point) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (getPointCount() < 2) {
			addPoint(point, null, null);
		} else {
			List<IPoint> last = parts.get(parts.size() - 1).pts;
			last.set(last.size() - 1, point);
		}
	}

	public double getLength() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		double len = 0;
		for (double[] s : segments()) {
			len += Math.hypot(s[2] - s[0], s[3] - s[1]);
		}
		return len;
	}
}
