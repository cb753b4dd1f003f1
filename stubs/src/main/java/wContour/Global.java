/*
 * Small replacement of the outside wContour library, written from this project's calls
 * (com.zenbetia.tools.spatial.contour.ContourAnalyse); not the library's own code. It holds only
 * the types and members the project uses. The types are nested here so that Contour, in the same
 * package, can keep the grid a Border was traced on without making that public.
 */
package wContour;

import java.util.ArrayList;
import java.util.List;

public final class Global {

	private Global() {
	}

	/** A point of a line or ring. */
	public static class PointD {
		public double X;
		public double Y;

		public PointD() {
		}

		PointD(double x, double y) {
			X = x;
			Y = y;
		}
	}

	/** A contour line at Value; a closed line repeats its first point at the end. */
	public static class PolyLine {
		public double Value;
		public List<PointD> PointList = new ArrayList<PointD>();

		public PolyLine() {
		}
	}

	/** A band polygon: the area whose values lie from LowValue up to HighValue. */
	public static class Polygon {
		public PolyLine OutLine;
		public List<PolyLine> HoleLines = new ArrayList<PolyLine>();
		public double LowValue;
		public double HighValue;

		public Polygon() {
		}
	}

	/**
	 * One closed ring around the grid cells that hold data (Contour.tracingBorders), with the grid
	 * it was traced on, which Contour.tracingPolygons reads back. Callers only pass it on.
	 */
	public static class Border {
		PolyLine ring;
		double[] X;
		double[] Y;
		int[][] flags;
	}
}
