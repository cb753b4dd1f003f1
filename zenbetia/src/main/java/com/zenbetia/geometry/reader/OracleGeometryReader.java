/*
 * Converts an Oracle SDO_GEOMETRY value into the engine's Point, Polyline or Polygon, and hands
 * byte arrays to the WKB reading of PostgreGeometryReader. read(Object) does the work; the
 * ResultSet overloads fetch the column with getObject and pass it on. The srid attribute is never
 * read.
 */
package com.zenbetia.geometry.reader;

import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * Oracle SDO_GEOMETRY read from its STRUCT (gtype, srid, point, elem_info, ordinates), decoded as
 * OracleFeatureClass.getGeometryBySqlGeometry does: gtype 1 point, 2/6 polyline, 3/7 polygon.
 * Bytes are taken as WKB (SDO_UTIL.TO_WKBGEOMETRY).
 */
public class OracleGeometryReader implements IGeometryReader {

	public Geometry read(byte[] bytes) throws EcityException {
		return new PostgreGeometryReader().read(bytes);
	}

	public Geometry read(Object value) throws EcityException {
		if (value == null)
			return null;
		if (value instanceof byte[])
			return read((byte[]) value);
		try {
			Datum[] attrs = ((STRUCT) value).getOracleAttributes();
			// gtype packs dimension and type: 2003 gives dim 2 and type 3, 3002 gives dim 3 and
			// type 2. A missing gtype counts as 0.
			int gtype = attrs[0] == null ? 0 : ((NUMBER) attrs[0]).intValue();
			int dim = gtype / 1000;
			// A point held in SDO_POINT is read directly; a point without it falls through to the
			// ordinate path and ends as null, since type 1 matches neither branch below.
			if (gtype % 100 == 1 && attrs[2] != null) {
				Datum[] xyz = ((STRUCT) attrs[2]).getOracleAttributes();
				Point pt = new Point(((NUMBER) xyz[0]).doubleValue(), ((NUMBER) xyz[1]).doubleValue());
				if (xyz.length > 2 && xyz[2] != null)
					pt.setZ(((NUMBER) xyz[2]).doubleValue());
				return pt;
			}
			if (attrs[3] == null || attrs[4] == null)
				return null;
			int[] elemInfo = ((ARRAY) attrs[3]).getIntArray();
			Datum[] ords = ((ARRAY) attrs[4]).getOracleArray();
			List<List<Point>> lists = new ArrayList<List<Point>>();
			// elem_info holds triples whose first value is a 1-based start into the ordinates; an
			// element ends where the next triple starts, or at the array's end. With {1,1003,1,
			// 11,2003,1} and 20 ordinates in 2D, the elements cover ordinates 0..9 and 10..19,
			// five points each. The second and third values of a triple are not read.
			for (int i = 0; i < elemInfo.length; i += 3) {
				int start = elemInfo[i] - 1;
				int end = i + 3 < elemInfo.length ? elemInfo[i + 3] - 1 : ords.length;
				List<Point> points = new ArrayList<Point>();
				for (int j = start; j + 1 < end; j += dim) {
					Point pt = new Point(((NUMBER) ords[j]).doubleValue(), ((NUMBER) ords[j + 1]).doubleValue());
					if (dim > 2)
						pt.setZ(((NUMBER) ords[j + 2]).doubleValue());
					points.add(pt);
				}
				lists.add(points);
			}
			// Each element becomes one path or ring, and a type 7 value puts the rings of all its
			// polygons into a single Polygon. Any other type, multipoint included, gives null.
			int type = gtype % 100;
			if (type == 2 || type == 6) {
				Polyline polyline = new Polyline();
				List<Path> paths = new ArrayList<Path>();
				for (List<Point> points : lists) {
					Path path = new Path();
					path.setPointArray(points);
					paths.add(path);
				}
				polyline.setPaths(paths);
				return polyline;
			} else if (type == 3 || type == 7) {
				Polygon polygon = new Polygon();
				List<Ring> rings = new ArrayList<Ring>();
				for (List<Point> points : lists) {
					Ring ring = new Ring();
					ring.setPointArray(points);
					rings.add(ring);
				}
				polygon.setRings(rings);
				return polygon;
			}
			return null;
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}

	public Geometry read(ResultSet rs, int column) throws EcityException {
		try {
			return read(rs.getObject(column));
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}

	public Geometry read(ResultSet rs, String column) throws EcityException {
		try {
			return read(rs.getObject(column));
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}
}
