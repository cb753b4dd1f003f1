/*
 * Small replacement of the outside wContour library, written from this project's calls
 * (com.zenbetia.tools.spatial.contour.ContourAnalyse); not the library's own code. Only the
 * members the project calls.
 *
 * Method: each grid cell whose four nodes hold data is split into four triangles around its
 * centre (valued as the mean of the nodes), and values are linear within a triangle. A node at
 * or above a level counts as above it. Contour lines are the level crossings joined triangle to
 * triangle; band polygons are the triangle pieces between two levels, merged by dropping the
 * edges two pieces share; borders are the same merge over all cells with data. Clipping to a
 * ring uses JTS.
 */
package wContour;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.operation.linemerge.LineMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wContour.Global.Border;
import wContour.Global.PointD;
import wContour.Global.PolyLine;
import wContour.Global.Polygon;

public final class Contour {

	private Contour() {
	}

	/**
	 * Marks in S1 the nodes that hold data (1) and those that hold undef (0), and returns one
	 * Border per outer ring of the cells whose four nodes hold data.
	 */
	public static List<Border> tracingBorders(double[][] S0, double[] X, double[] Y, int[][] S1,
			double undef) {
		for (int i = 0; i < Y.length; i++) {
			for (int j = 0; j < X.length; j++) {
				S1[i][j] = S0[i][j] == undef ? 0 : 1;
			}
		}
		Mesh mesh = new Mesh(S0, X, Y, S1, new double[0]);
		List<Border> borders = new ArrayList<Border>();
		for (Polygon p : mesh.band(0)) {
			Border b = new Border();
			b.ring = p.OutLine;
			b.X = X;
			b.Y = Y;
			b.flags = S1;
			borders.add(b);
		}
		return borders;
	}

	/** The lines at each of the first nLevels levels, over the nodes S1 marks as holding data. */
	public static List<PolyLine> tracingContourLines(double[][] S0, double[] X, double[] Y,
			int nLevels, double[] levels, double undef, List<Border> borders, int[][] S1) {
		List<PolyLine> lines = new ArrayList<PolyLine>();
		double[] lv = Arrays.copyOf(levels, nLevels);
		Mesh mesh = new Mesh(S0, X, Y, S1, lv);
		for (int k = 0; k < nLevels; k++) {
			lines.addAll(mesh.lines(k));
		}
		return lines;
	}

	/**
	 * Band polygons between successive levels (and below the lowest and above the highest, whose
	 * outer bound is the grid's own minimum or maximum), each outer ring with the holes inside it.
	 * The bands are traced from the grid the borders were traced on; the lines argument is not
	 * read, so band edges follow the unsmoothed lines.
	 */
	public static List<Polygon> tracingPolygons(double[][] S0, List<PolyLine> lines,
			List<Border> borders, double[] levels) {
		List<Polygon> polygons = new ArrayList<Polygon>();
		if (borders.isEmpty()) {
			return polygons;
		}
		Border b = borders.get(0);
		double[] lv = levels.clone();
		Arrays.sort(lv);
		Mesh mesh = new Mesh(S0, b.X, b.Y, b.flags, lv);
		for (int k = 0; k <= lv.length; k++) {
			polygons.addAll(mesh.band(k));
		}
		return polygons;
	}

	/**
	 * Two rounds of corner cutting (each segment replaced by its points at one and three
	 * quarters); an open line keeps its end points, a closed one stays closed.
	 */
	public static List<PolyLine> smoothLines(List<PolyLine> lines) {
		List<PolyLine> result = new ArrayList<PolyLine>();
		for (PolyLine line : lines) {
			List<PointD> pts = line.PointList;
			int n = pts.size();
			boolean closed = n > 3 && same(pts.get(0), pts.get(n - 1));
			for (int round = 0; round < 2 && pts.size() > 2; round++) {
				List<PointD> cut = new ArrayList<PointD>();
				if (!closed) {
					cut.add(pts.get(0));
				}
				for (int i = 0; i + 1 < pts.size(); i++) {
					PointD a = pts.get(i);
					PointD b = pts.get(i + 1);
					cut.add(new PointD(0.75 * a.X + 0.25 * b.X, 0.75 * a.Y + 0.25 * b.Y));
					cut.add(new PointD(0.25 * a.X + 0.75 * b.X, 0.25 * a.Y + 0.75 * b.Y));
				}
				cut.add(closed ? cut.get(0) : pts.get(pts.size() - 1));
				pts = cut;
			}
			PolyLine s = new PolyLine();
			s.Value = line.Value;
			s.PointList = new ArrayList<PointD>(pts);
			result.add(s);
		}
		return result;
	}

	/** The parts of the lines inside the ring. */
	public static List<PolyLine> clipPolylines(List<PolyLine> lines, List<PointD> clipPList) {
		List<PolyLine> result = new ArrayList<PolyLine>();
		Geometry clip = clipArea(clipPList);
		if (clip == null) {
			return result;
		}
		for (PolyLine line : lines) {
			if (line.PointList.size() < 2) {
				continue;
			}
			LineMerger merger = new LineMerger();
			merger.add(clip.intersection(FACTORY.createLineString(coords(line.PointList, false))));
			for (Object part : merger.getMergedLineStrings()) {
				PolyLine p = new PolyLine();
				p.Value = line.Value;
				p.PointList = points(((LineString) part).getCoordinates());
				result.add(p);
			}
		}
		return result;
	}

	/** The parts of the polygons inside the ring, with their holes and values. */
	public static List<Polygon> clipPolygons(List<Polygon> polygons, List<PointD> clipPList) {
		List<Polygon> result = new ArrayList<Polygon>();
		Geometry clip = clipArea(clipPList);
		if (clip == null) {
			return result;
		}
		for (Polygon polygon : polygons) {
			Geometry g = area(polygon.OutLine.PointList, polygon.HoleLines);
			if (g == null) {
				continue;
			}
			Geometry cut = clip.intersection(g);
			for (int i = 0; i < cut.getNumGeometries(); i++) {
				if (!(cut.getGeometryN(i) instanceof com.vividsolutions.jts.geom.Polygon)
						|| cut.getGeometryN(i).isEmpty()) {
					continue;
				}
				com.vividsolutions.jts.geom.Polygon part = (com.vividsolutions.jts.geom.Polygon) cut
						.getGeometryN(i);
				Polygon p = new Polygon();
				p.LowValue = polygon.LowValue;
				p.HighValue = polygon.HighValue;
				p.OutLine = ring(part.getExteriorRing().getCoordinates(), polygon.LowValue);
				for (int h = 0; h < part.getNumInteriorRing(); h++) {
					p.HoleLines.add(ring(part.getInteriorRingN(h).getCoordinates(),
							polygon.LowValue));
				}
				result.add(p);
			}
		}
		return result;
	}

	private static final GeometryFactory FACTORY = new GeometryFactory();

	private static Geometry clipArea(List<PointD> ring) {
		return area(ring, new ArrayList<PolyLine>());
	}

	// a JTS area from an outer ring and holes, made valid; null if the outer ring has no area
	private static Geometry area(List<PointD> outer, List<PolyLine> holes) {
		Coordinate[] shell = coords(outer, true);
		if (shell.length < 4) {
			return null;
		}
		List<LinearRing> inner = new ArrayList<LinearRing>();
		for (PolyLine h : holes) {
			Coordinate[] c = coords(h.PointList, true);
			if (c.length >= 4) {
				inner.add(FACTORY.createLinearRing(c));
			}
		}
		Geometry g = FACTORY.createPolygon(FACTORY.createLinearRing(shell),
				inner.toArray(new LinearRing[0]));
		return g.isValid() ? g : g.buffer(0);
	}

	private static Coordinate[] coords(List<PointD> pts, boolean close) {
		List<Coordinate> c = new ArrayList<Coordinate>();
		for (PointD p : pts) {
			Coordinate q = new Coordinate(p.X, p.Y);
			if (c.isEmpty() || !c.get(c.size() - 1).equals2D(q)) {
				c.add(q);
			}
		}
		if (close && c.size() > 2 && !c.get(0).equals2D(c.get(c.size() - 1))) {
			c.add(new Coordinate(c.get(0)));
		}
		if (c.size() == 1) {
			c.clear();
		}
		return c.toArray(new Coordinate[0]);
	}

	private static List<PointD> points(Coordinate[] c) {
		List<PointD> pts = new ArrayList<PointD>();
		for (Coordinate q : c) {
			pts.add(new PointD(q.x, q.y));
		}
		return pts;
	}

	private static PolyLine ring(Coordinate[] c, double value) {
		PolyLine line = new PolyLine();
		line.Value = value;
		line.PointList = points(c);
		return line;
	}

	private static boolean same(PointD a, PointD b) {
		return a.X == b.X && a.Y == b.Y;
	}

	/**
	 * The triangulated grid. Vertices are keyed by number: grid nodes first (row * cols + col),
	 * then cell centres, then the crossing of a level on the edge between two vertices, keyed by
	 * the two vertices (lower first) and the level's index, so that the triangles on both sides of
	 * an edge name and place its crossing alike.
	 */
	private static final class Mesh {
		final double[][] z;
		final double[] X;
		final double[] Y;
		final int[][] flags;
		final double[] levels;
		final int rows;
		final int cols;
		final long nodes;
		final long vertices;
		// +1 when the grid runs with ascending X and Y (triangles counter-clockwise), else -1
		final double turn;

		Mesh(double[][] z, double[] X, double[] Y, int[][] flags, double[] levels) {
			this.z = z;
			this.X = X;
			this.Y = Y;
			this.flags = flags;
			this.levels = levels;
			rows = Y.length;
			cols = X.length;
			nodes = (long) rows * cols;
			vertices = nodes + (long) Math.max(0, rows - 1) * Math.max(0, cols - 1);
			turn = rows > 1 && cols > 1 && (X[1] - X[0]) * (Y[1] - Y[0]) < 0 ? -1 : 1;
		}

		private List<long[]> tris;

		// the four triangles (centre, corner, next corner) of each cell with data, corners
		// counter-clockwise in ascending coordinates
		List<long[]> triangles() {
			if (tris != null) {
				return tris;
			}
			tris = new ArrayList<long[]>();
			for (int i = 0; i + 1 < rows; i++) {
				for (int j = 0; j + 1 < cols; j++) {
					if (flags[i][j] == 0 || flags[i][j + 1] == 0 || flags[i + 1][j] == 0
							|| flags[i + 1][j + 1] == 0) {
						continue;
					}
					long c = nodes + (long) i * (cols - 1) + j;
					long[] corner = { node(i, j), node(i, j + 1), node(i + 1, j + 1),
							node(i + 1, j) };
					for (int k = 0; k < 4; k++) {
						tris.add(new long[] { c, corner[k], corner[(k + 1) % 4] });
					}
				}
			}
			return tris;
		}

		// whether the triangle has a value at or above low and one below high
		boolean spans(long[] t, double low, double high) {
			double a = value(t[0]);
			double b = value(t[1]);
			double c = value(t[2]);
			return Math.max(a, Math.max(b, c)) >= low && Math.min(a, Math.min(b, c)) < high;
		}

		long node(int i, int j) {
			return (long) i * cols + j;
		}

		double value(long v) {
			if (v < nodes) {
				return z[(int) (v / cols)][(int) (v % cols)];
			}
			int c = (int) (v - nodes);
			int i = c / (cols - 1);
			int j = c % (cols - 1);
			return (z[i][j] + z[i][j + 1] + z[i + 1][j] + z[i + 1][j + 1]) / 4;
		}

		double[] place(long v) {
			if (v < nodes) {
				return new double[] { X[(int) (v % cols)], Y[(int) (v / cols)] };
			}
			if (v < vertices) {
				int c = (int) (v - nodes);
				int i = c / (cols - 1);
				int j = c % (cols - 1);
				return new double[] { (X[j] + X[j + 1]) / 2, (Y[i] + Y[i + 1]) / 2 };
			}
			long e = v - vertices;
			int k = (int) (e % levels.length);
			long a = e / levels.length / vertices;
			long b = e / levels.length % vertices;
			double za = value(a);
			// a node on the level counts as just above it, so its crossings lie just off it
			double t = Math.max(1e-6, Math.min(1 - 1e-6, (levels[k] - za) / (value(b) - za)));
			double[] pa = place(a);
			double[] pb = place(b);
			return new double[] { pa[0] + t * (pb[0] - pa[0]), pa[1] + t * (pb[1] - pa[1]) };
		}

		// the crossing of level k on edge a-b, or -1 when both ends lie on one side of it
		long crossing(long a, long b, int k) {
			if ((value(a) >= levels[k]) == (value(b) >= levels[k])) {
				return -1;
			}
			long lo = Math.min(a, b);
			long hi = Math.max(a, b);
			return vertices + (lo * vertices + hi) * levels.length + k;
		}

		// the lines at level k: crossings joined through the triangles they cut
		List<PolyLine> lines(int k) {
			Map<Long, List<Long>> links = new HashMap<Long, List<Long>>();
			for (long[] t : triangles()) {
				if (!spans(t, levels[k], levels[k])) {
					continue;
				}
				long[] ends = new long[2];
				int n = 0;
				for (int e = 0; e < 3; e++) {
					long x = crossing(t[e], t[(e + 1) % 3], k);
					if (x >= 0) {
						ends[n++] = x;
					}
				}
				if (n == 2) {
					link(links, ends[0], ends[1]);
					link(links, ends[1], ends[0]);
				}
			}
			List<PolyLine> result = new ArrayList<PolyLine>();
			// open lines first, from their ends, then the closed ones
			for (int pass = 0; pass < 2; pass++) {
				for (Long start : new ArrayList<Long>(links.keySet())) {
					List<Long> next = links.get(start);
					if (next == null || next.isEmpty() || (pass == 0 && next.size() != 1)) {
						continue;
					}
					List<Long> chain = new ArrayList<Long>();
					chain.add(start);
					long at = start;
					while (links.containsKey(at) && !links.get(at).isEmpty()) {
						long to = links.get(at).remove(0);
						links.get(to).remove(Long.valueOf(at));
						chain.add(to);
						at = to;
					}
					PolyLine line = polyLine(chain, levels[k]);
					if (line.PointList.size() > 1) {
						result.add(line);
					}
				}
			}
			return result;
		}

		private static void link(Map<Long, List<Long>> links, long from, long to) {
			List<Long> l = links.get(from);
			if (l == null) {
				l = new ArrayList<Long>(2);
				links.put(from, l);
			}
			l.add(to);
		}

		/**
		 * Band polygons of band k, lying from levels[k-1] (inclusive) to levels[k]; the lowest and
		 * highest bands are open on one side. With no levels, the area with data.
		 */
		List<Polygon> band(int k) {
			double low = k == 0 ? Double.NaN : levels[k - 1];
			double high = k == levels.length ? Double.NaN : levels[k];
			// directed edges left after shared ones cancel out
			Map<Long, List<Long>> edges = new HashMap<Long, List<Long>>();
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			for (long[] t : triangles()) {
				if (!spans(t, k == 0 ? Double.NEGATIVE_INFINITY : low,
						k == levels.length ? Double.POSITIVE_INFINITY : high)) {
					continue;
				}
				List<Long> piece = new ArrayList<Long>();
				for (int e = 0; e < 3; e++) {
					long a = t[e];
					long b = t[(e + 1) % 3];
					double za = value(a);
					if ((k == 0 || za >= low) && (k == levels.length || za < high)) {
						piece.add(a);
						min = Math.min(min, za);
						max = Math.max(max, za);
					}
					long x1 = k > 0 ? crossing(a, b, k - 1) : -1;
					long x2 = k < levels.length ? crossing(a, b, k) : -1;
					// in order along a-b: nearer to a first
					boolean swap = x1 >= 0 && x2 >= 0
							&& Math.abs(high - za) < Math.abs(low - za);
					if (swap) {
						long s = x1;
						x1 = x2;
						x2 = s;
					}
					if (x1 >= 0) {
						piece.add(x1);
					}
					if (x2 >= 0) {
						piece.add(x2);
					}
				}
				for (int p = 0; piece.size() > 2 && p < piece.size(); p++) {
					long u = piece.get(p);
					long v = piece.get((p + 1) % piece.size());
					List<Long> back = edges.get(v);
					if (back == null || !back.remove(Long.valueOf(u))) {
						link(edges, u, v);
					}
				}
			}
			double lowValue = Double.isNaN(low) ? min : low;
			double highValue = Double.isNaN(high) ? max : high;
			List<PolyLine> outer = new ArrayList<PolyLine>();
			List<PolyLine> holes = new ArrayList<PolyLine>();
			for (Long start : new ArrayList<Long>(edges.keySet())) {
				while (!edges.get(start).isEmpty()) {
					List<Long> chain = new ArrayList<Long>();
					chain.add(start);
					long from = start;
					long at = start;
					do {
						long to = next(edges.get(at), from, at);
						from = at;
						at = to;
						chain.add(at);
					} while (at != start);
					PolyLine ring = polyLine(chain, lowValue);
					double area = area(ring.PointList) * turn;
					if (ring.PointList.size() > 3 && area > 0) {
						outer.add(ring);
					} else if (ring.PointList.size() > 3 && area < 0) {
						holes.add(ring);
					}
				}
			}
			List<Polygon> result = new ArrayList<Polygon>();
			for (PolyLine o : outer) {
				Polygon p = new Polygon();
				p.OutLine = o;
				p.LowValue = lowValue;
				p.HighValue = highValue;
				result.add(p);
			}
			for (PolyLine h : holes) {
				// a hole may touch its outer ring at a vertex, never along an edge
				PointD a = h.PointList.get(0);
				PointD b = h.PointList.get(1);
				PointD mid = new PointD((a.X + b.X) / 2, (a.Y + b.Y) / 2);
				Polygon owner = null;
				for (Polygon p : result) {
					if (inside(mid, p.OutLine.PointList) && (owner == null
							|| Math.abs(area(p.OutLine.PointList)) < Math
									.abs(area(owner.OutLine.PointList)))) {
						owner = p;
					}
				}
				if (owner != null) {
					owner.HoleLines.add(h);
				}
			}
			return result;
		}

		/**
		 * Takes the edge out of a vertex reached from another. Where two parts of a band touch at
		 * the vertex it has several; the first met turning clockwise from the way back keeps the
		 * band on the left and so keeps each part's ring apart.
		 */
		long next(List<Long> out, long from, long at) {
			int pick = 0;
			if (out.size() > 1 && from != at) {
				double[] p = place(at);
				double[] q = place(from);
				double back = Math.atan2(q[1] - p[1], q[0] - p[0]);
				double best = Double.MAX_VALUE;
				for (int i = 0; i < out.size(); i++) {
					double[] w = place(out.get(i));
					double cw = (back - Math.atan2(w[1] - p[1], w[0] - p[0])) * turn;
					while (cw <= 0) {
						cw += 2 * Math.PI;
					}
					if (cw < best) {
						best = cw;
						pick = i;
					}
				}
			}
			return out.remove(pick);
		}

		// the chain's points, repeated points left out
		PolyLine polyLine(List<Long> chain, double value) {
			PolyLine line = new PolyLine();
			line.Value = value;
			for (long v : chain) {
				double[] p = place(v);
				PointD pt = new PointD(p[0], p[1]);
				List<PointD> l = line.PointList;
				if (l.isEmpty() || !same(l.get(l.size() - 1), pt)) {
					l.add(pt);
				}
			}
			return line;
		}
	}

	// twice the signed area of a ring (positive counter-clockwise)
	static double area(List<PointD> ring) {
		double s = 0;
		for (int i = 0; i + 1 < ring.size(); i++) {
			s += ring.get(i).X * ring.get(i + 1).Y - ring.get(i + 1).X * ring.get(i).Y;
		}
		return s;
	}

	static boolean inside(PointD p, List<PointD> ring) {
		boolean in = false;
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
			PointD a = ring.get(i);
			PointD b = ring.get(j);
			if ((a.Y > p.Y) != (b.Y > p.Y)
					&& p.X < (b.X - a.X) * (p.Y - a.Y) / (b.Y - a.Y) + a.X) {
				in = !in;
			}
		}
		return in;
	}
}
