/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.List;

/** Shared part of the stand-in geometries: spatial reference, vertices, envelope. */
abstract class BaseGeometry implements IGeometry {
	ISpatialReference spatialReference;

	/** Every vertex of this geometry, in order. */
	abstract List<IPoint> vertices();

	/** Segments as {x1, y1, x2, y2}. */
	abstract List<double[]> segments();

	public ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return spatialReference;
	}

	public void setSpatialReferenceByRef(ISpatialReference sr) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		spatialReference = sr;
	}

	public boolean isEmpty() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vertices().isEmpty();
	}

	public IEnvelope getEnvelope() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Envelope env = new Envelope();
		env.spatialReference = spatialReference;
		boolean first = true;
		for (IPoint p : vertices()) {
			Point q = (Point) p;
			if (first) {
				env.xmin = env.xmax = q.x;
				env.ymin = env.ymax = q.y;
				first = false;
			} else {
				env.xmin = Math.min(env.xmin, q.x);
				env.xmax = Math.max(env.xmax, q.x);
				env.ymin = Math.min(env.ymin, q.y);
				env.ymax = Math.max(env.ymax, q.y);
			}
		}
		env.empty = first;
		return env;
	}

	/** Envelope test for the containment the callers ask of points, lines and envelopes. */
	public boolean contains(IGeometry other) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		// Only envelopes are compared, so a point inside a line's bounding box counts as
		// contained; ArcObjects tests the real shapes.
		Envelope a = (Envelope) getEnvelope();
		Envelope b = (Envelope) other.getEnvelope();
		return !a.empty && !b.empty && b.xmin >= a.xmin && b.xmax <= a.xmax && b.ymin >= a.ymin && b.ymax <= a.ymax;
	}

	/**
	 * 0-dimension: the points where this geometry's segments cross the other's; 1-dimension: this
	 * geometry's segments clipped to the other's envelope; 2-dimension: this geometry when the
	 * envelopes meet.
	 */
	public IGeometry intersect(IGeometry other, int dimension) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		BaseGeometry o = (BaseGeometry) other;
		if (dimension == esriGeometryDimension.esriGeometry0Dimension) {
			Multipoint mp = new Multipoint();
			mp.spatialReference = spatialReference;
			for (double[] s : segments()) {
				for (double[] t : o.segments()) {
					double[] x = cross(s, t);
					if (x != null) {
						mp.pts.add(new Point(x[0], x[1]));
					}
				}
			}
			return mp;
		}
		Envelope e = (Envelope) o.getEnvelope();
		if (dimension == esriGeometryDimension.esriGeometry1Dimension) {
			Polyline line = new Polyline();
			line.spatialReference = spatialReference;
			for (double[] s : segments()) {
				double[] c = e.empty ? null : clip(s, e);
				if (c == null) {
					continue;
				}
				Path last = line.parts.isEmpty() ? null : (Path) line.parts.get(line.parts.size() - 1);
				Point end = last == null ? null : (Point) last.pts.get(last.pts.size() - 1);
				if (end == null || end.x != c[0] || end.y != c[1]) {
					last = new Path();
					last.pts.add(new Point(c[0], c[1]));
					line.parts.add(last);
				}
				last.pts.add(new Point(c[2], c[3]));
			}
			return line;
		}
		// Dimension 2 returns all of this geometry's vertices as one ring when the envelopes
		// touch, not the overlapping area ArcObjects computes.
		Polygon poly = new Polygon();
		poly.spatialReference = spatialReference;
		Envelope mine = (Envelope) getEnvelope();
		if (!e.empty && !mine.empty && mine.xmin <= e.xmax && mine.xmax >= e.xmin && mine.ymin <= e.ymax && mine.ymax >= e.ymin) {
			Ring ring = new Ring();
			ring.pts.addAll(vertices());
			poly.parts.add(ring);
		}
		return poly;
	}

	/**
	 * simplify does nothing and isSimple always gives true, whereas ArcObjects repairs and checks
	 * ring orientation, self-intersections and duplicate vertices.
	 */
	public void simplify() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public boolean isSimple() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return true;
	}

	static double[] seg(IPoint a, IPoint b) {
		return new double[] { ((Point) a).x, ((Point) a).y, ((Point) b).x, ((Point) b).y };
	}

	static double[] cross(double[] s, double[] t) {
		double dx1 = s[2] - s[0], dy1 = s[3] - s[1], dx2 = t[2] - t[0], dy2 = t[3] - t[1];
		double den = dx1 * dy2 - dy1 * dx2;
		if (den == 0) {
			return null;
		}
		double u = ((t[0] - s[0]) * dy2 - (t[1] - s[1]) * dx2) / den;
		double v = ((t[0] - s[0]) * dy1 - (t[1] - s[1]) * dx1) / den;
		if (u < 0 || u > 1 || v < 0 || v > 1) {
			return null;
		}
		return new double[] { s[0] + u * dx1, s[1] + u * dy1 };
	}

	/** Liang-Barsky clip of one segment to an envelope; null when it lies outside. */
	static double[] clip(double[] s, Envelope e) {
		double t0 = 0, t1 = 1, dx = s[2] - s[0], dy = s[3] - s[1];
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { s[0] - e.xmin, e.xmax - s[0], s[1] - e.ymin, e.ymax - s[1] };
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) {
					return null;
				}
			} else {
				double r = q[i] / p[i];
				if (p[i] < 0) {
					t0 = Math.max(t0, r);
				} else {
					t1 = Math.min(t1, r);
				}
			}
		}
		if (t0 > t1) {
			return null;
		}
		return new double[] { s[0] + t0 * dx, s[1] + t0 * dy, s[0] + t1 * dx, s[1] + t1 * dy };
	}
}
