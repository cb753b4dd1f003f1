/*
 * Decodes SQL Server geometry bytes in two steps: readShapeData parses the whole serialization
 * into a ShapeData holding points, figure ranges, shapes and one coordinate sequence per figure,
 * and toGeometry builds the result from the first shape's type and those sequences. The ResultSet
 * overloads fetch the column with getBytes; read(Object) expects a byte array, and null gives
 * null. The srid is skipped and never set on the result.
 */
package com.zenbetia.geometry.reader;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL Server's own geometry serialization (little-endian): srid, version, properties, then either
 * one point / one segment, or points, z and m values, figures (point offsets) and shapes (parent,
 * first figure, OGC type). Figures become paths or rings; multi polygons give one Polygon with all
 * rings, as WKTReader does. Collections are not read (null).
 */
public class SqlserverGeometryReader implements IGeometryReader {

	public Geometry read(byte[] bytes) throws EcityException {
		if (bytes == null)
			return null;
		try {
			// Runtime errors from the buffer, such as truncated bytes, and ReadException for an
			// unknown version or no shapes both become EcityException.
			return toGeometry(readShapeData(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)));
		} catch (RuntimeException e) {
			throw new EcityException(e, "SQL Server几何解析失败");
		} catch (ReadException e) {
			throw new EcityException(e, e.getMessage());
		}
	}

	public Geometry read(Object value) throws EcityException {
		return read((byte[]) value);
	}

	public Geometry read(ResultSet rs, int column) throws EcityException {
		try {
			return read(rs.getBytes(column));
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}

	public Geometry read(ResultSet rs, String column) throws EcityException {
		try {
			return read(rs.getBytes(column));
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}

	private ShapeData readShapeData(ByteBuffer buf) throws ReadException {
		ShapeData data = new ShapeData();
		buf.getInt(); // srid
		int version = buf.get();
		// Only versions 1 and 2 are accepted.
		if (version != 1 && version != 2)
			throw new ReadException("unknown geometry version " + version);
		int props = buf.get();
		// Property bits: 0x01 Z, 0x02 M, 0x08 a single point, 0x10 a single segment; Z and M are
		// passed to ShapeData re-encoded as 0x08 and 0x10.
		boolean hasZ = (props & 0x01) != 0, hasM = (props & 0x02) != 0;
		data.setFlags((byte) ((hasZ ? 0x08 : 0) | (hasM ? 0x10 : 0)));

		// In the single point and single segment forms the data holds no point count, e.g. props
		// 0x10 gives exactly two points.
		int numPoints = (props & 0x08) != 0 ? 1 : (props & 0x10) != 0 ? 2 : buf.getInt();
		Coordinate[] points = new Coordinate[numPoints];
		// All x,y pairs come first and all z values follow as a second run, so z is filled in
		// afterwards.
		for (int i = 0; i < numPoints; i++)
			points[i] = new Coordinate(buf.getDouble(), buf.getDouble());
		if (hasZ)
			for (int i = 0; i < numPoints; i++)
				points[i].z = buf.getDouble();
		data.setNumPoints(numPoints);
		data.setPoints(points);

		IntPair[] ranges;
		TypedIntPair[] parts;
		int shapeType = numPoints; // a single point is type 1, a single segment type 2
		// The single forms have no figure or shape records, so one range covers all points and one
		// shape with parent -1 is made here.
		if ((props & 0x18) != 0) {
			ranges = new IntPair[] { new IntPair(0, numPoints) };
			parts = new TypedIntPair[] { new TypedIntPair(-1, 0, shapeType) };
		} else {
			// M values follow the z run; they are skipped at 8 bytes per point.
			if (hasM)
				buf.position(buf.position() + 8 * numPoints);
			int numFigures = buf.getInt();
			int[] offsets = new int[numFigures];
			for (int i = 0; i < numFigures; i++) {
				buf.get(); // figure attribute
				offsets[i] = buf.getInt();
			}
			ranges = new IntPair[numFigures];
			// Figure i runs from its own offset to the next figure's, the last to the end, e.g.
			// offsets {0, 5} with 8 points give [0,5) and [5,8).
			for (int i = 0; i < numFigures; i++)
				ranges[i] = new IntPair(offsets[i], i + 1 < numFigures ? offsets[i + 1] : numPoints);
			parts = new TypedIntPair[buf.getInt()];
			if (parts.length == 0)
				throw new ReadException("geometry without shapes");
			// Each shape record is parent, figure offset and a type byte; the first shape's type
			// byte, read back from just behind the cursor, decides the result type. Nothing after
			// the shape records is read.
			for (int i = 0; i < parts.length; i++) {
				parts[i] = new TypedIntPair(buf.getInt(), buf.getInt(), buf.get());
				if (i == 0)
					shapeType = buf.get(buf.position() - 1);
			}
		}
		data.setPartRanges(ranges);
		data.setParts(parts);
		data.setShapeType(shapeType);

		// Each figure's points are copied into its own coordinate sequence, which toGeometry turns
		// into a path, a ring or a run of points.
		CoordinateSequence[] sequences = new CoordinateSequence[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			Coordinate[] c = new Coordinate[ranges[i].getSecond() - ranges[i].getFirst()];
			System.arraycopy(points, ranges[i].getFirst(), c, 0, c.length);
			sequences[i] = new CoordinateArraySequence(c);
		}
		data.setSequences(sequences);
		return data;
	}

	private Geometry toGeometry(ShapeData data) {
		int figures = data.getPartRanges().length;
		Geometry g = null;
		// Types follow the OGC codes: 1 and 4 collect the points of all figures, and a single
		// point takes the first of them or null if there are none; 2 and 5 make one path per
		// figure, 3 and 6 one ring per figure; any other type gives null.
		switch (data.getShapeType()) {
		case 1:
		case 4:
			List<Point> points = new ArrayList<Point>();
			for (int i = 0; i < figures; i++)
				points.addAll(toPoints(data.getSequence(i), data.hasZ()));
			if (data.getShapeType() == 1) {
				if (points.isEmpty())
					return null;
				g = points.get(0);
			} else {
				Multipoint mp = new Multipoint();
				mp.setPoints(points);
				g = mp;
			}
			break;
		case 2:
		case 5:
			Polyline line = new Polyline();
			List<Path> paths = new ArrayList<Path>();
			for (int i = 0; i < figures; i++) {
				Path path = new Path();
				path.setPointArray(toPoints(data.getSequence(i), data.hasZ()));
				paths.add(path);
			}
			line.setPaths(paths);
			g = line;
			break;
		case 3:
		case 6:
			Polygon polygon = new Polygon();
			List<Ring> rings = new ArrayList<Ring>();
			for (int i = 0; i < figures; i++) {
				Ring ring = new Ring();
				ring.setPointArray(toPoints(data.getSequence(i), data.hasZ()));
				rings.add(ring);
			}
			polygon.setRings(rings);
			g = polygon;
			break;
		default:
			return null;
		}
		if (data.hasZ())
			g.dim = 3;
		return g;
	}

	/**
	 * z is taken from the coordinate only when the data has Z, and then the point's dim is set to
	 * 3.
	 */
	private static List<Point> toPoints(CoordinateSequence seq, boolean hasZ) {
		List<Point> points = new ArrayList<Point>(seq.size());
		for (int i = 0; i < seq.size(); i++) {
			Point pt = new Point(seq.getX(i), seq.getY(i));
			if (hasZ) {
				pt.setZ(seq.getCoordinate(i).z);
				pt.dim = 3;
			}
			points.add(pt);
		}
		return points;
	}
}
