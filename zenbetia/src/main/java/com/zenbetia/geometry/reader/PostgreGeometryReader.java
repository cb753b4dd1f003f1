/*
 * Decodes PostGIS geometry into the engine's geometry types. read(Object) turns a hex or base64
 * string into bytes, read(byte[]) parses them as WKB or EWKB, and readGeometry walks the buffer
 * with readPoint, readPoints and readHeader, which all advance the same ByteBuffer, so the reads
 * must follow the exact order of the format.
 */
package com.zenbetia.geometry.reader;

import com.zenbetia.define.map.SpatialReference;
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
import java.util.Base64;
import java.util.List;

/**
 * PostGIS geometry as WKB or EWKB: bytes, a hex string (the geometry column itself) or base64
 * text (PostgreFeatureClass.getShapeAsBinary). Multi polygons give one Polygon with all rings, as
 * WKTReader does.
 */
public class PostgreGeometryReader implements IGeometryReader {

	public Geometry read(byte[] bytes) throws EcityException {
		if (bytes == null)
			return null;
		try {
			// Buffer errors, such as reading past the end of truncated input, are runtime
			// exceptions and come back as EcityException.
			return readGeometry(ByteBuffer.wrap(bytes));
		} catch (RuntimeException e) {
			throw new EcityException(e, "WKB解析失败");
		}
	}

	public Geometry read(Object value) throws EcityException {
		if (value == null)
			return null;
		if (value instanceof byte[])
			return read((byte[]) value);
		// Whitespace is dropped first; a string made only of hex digits with an even length is
		// always treated as hex, and only other text is decoded as base64.
		String text = value.toString().replaceAll("\\s", "");
		if (text.matches("([0-9a-fA-F]{2})+"))
			return read(hexToBytes(text));
		return read(Base64.getDecoder().decode(text));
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

	/**
	 * Two characters per byte, e.g. "01ff" gives {0x01, (byte) 0xff}.
	 */
	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	private Geometry readGeometry(ByteBuffer buf) throws EcityException {
		// The first byte sets the byte order for what follows: 0 is big-endian, anything else
		// little-endian.
		buf.order(buf.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		// Examples: ISO 1003 is a polygon with Z, 3001 a point with Z and M, 2002 a line with M
		// only, and EWKB 0xA0000001 a point with Z whose srid is read next.
		int type = buf.getInt();
		// EWKB flags, or ISO codes 1000 (Z), 2000 (M), 3000 (ZM)
		boolean hasZ = (type & 0x80000000) != 0 || (type & 0xffff) / 1000 % 2 == 1;
		boolean hasM = (type & 0x40000000) != 0 || (type & 0xffff) / 1000 >= 2;
		int srid = (type & 0x20000000) != 0 ? buf.getInt() : 0;
		// Stripping the flag bits and the thousands leaves the base type, 1 to 6 for what is
		// supported.
		type = (type & 0xffff) % 1000;

		Geometry g;
		if (type == 1) {
			g = readPoint(buf, hasZ, hasM);
		} else if (type == 2 || type == 5) {
			Polyline line = new Polyline();
			List<Path> paths = new ArrayList<Path>();
			int n = type == 2 ? 1 : buf.getInt();
			for (int i = 0; i < n; i++) {
				if (type == 5)
					readHeader(buf);
				Path path = new Path();
				path.setPointArray(readPoints(buf, hasZ, hasM));
				paths.add(path);
			}
			line.setPaths(paths);
			g = line;
		} else if (type == 3 || type == 6) {
			Polygon polygon = new Polygon();
			List<Ring> rings = new ArrayList<Ring>();
			// Rings from every part of a multi polygon land in one list, so which polygon a ring
			// came from is not kept.
			int n = type == 3 ? 1 : buf.getInt();
			for (int i = 0; i < n; i++) {
				if (type == 6)
					readHeader(buf);
				int nrings = buf.getInt();
				for (int j = 0; j < nrings; j++) {
					Ring ring = new Ring();
					ring.setPointArray(readPoints(buf, hasZ, hasM));
					rings.add(ring);
				}
			}
			polygon.setRings(rings);
			g = polygon;
		} else if (type == 4) {
			Multipoint mp = new Multipoint();
			List<Point> points = new ArrayList<Point>();
			int n = buf.getInt();
			for (int i = 0; i < n; i++) {
				readHeader(buf);
				points.add(readPoint(buf, hasZ, hasM));
			}
			mp.setPoints(points);
			g = mp;
		} else {
			// Collections (7) and any unknown code are rejected.
			throw new EcityException("不支持的几何类型:" + type);
		}
		if (hasZ)
			g.dim = 3;
		// Only a positive srid is copied, e.g. 4326 becomes wkid 4326.
		if (srid > 0)
			setSrid(g, srid);
		return g;
	}

	// byte order and type of a part inside a multi geometry
	private static void readHeader(ByteBuffer buf) {
		// Each part repeats its own byte-order byte, which switches the buffer's order for the
		// rest of the data; its type word is skipped, so the outer Z and M flags are used for
		// every part.
		buf.order(buf.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		buf.getInt();
	}

	private static Point readPoint(ByteBuffer buf, boolean hasZ, boolean hasM) {
		// Coordinates come as x, y, then z when present, then m, which is read only to step past
		// it.
		Point pt = new Point(buf.getDouble(), buf.getDouble());
		if (hasZ) {
			pt.setZ(buf.getDouble());
			pt.dim = 3;
		}
		if (hasM)
			buf.getDouble();
		return pt;
	}

	private static List<Point> readPoints(ByteBuffer buf, boolean hasZ, boolean hasM) {
		int n = buf.getInt();
		List<Point> points = new ArrayList<Point>(n);
		for (int i = 0; i < n; i++)
			points.add(readPoint(buf, hasZ, hasM));
		return points;
	}

	/**
	 * Puts the srid as wkid on a new SpatialReference for each of the four types readGeometry can
	 * return.
	 */
	static void setSrid(Geometry g, int srid) {
		SpatialReference sr = new SpatialReference();
		sr.wkid = srid;
		if (g instanceof Point)
			((Point) g).setSpatialReference(sr);
		else if (g instanceof Polyline)
			((Polyline) g).setSpatialReference(sr);
		else if (g instanceof Polygon)
			((Polygon) g).setSpatialReference(sr);
		else if (g instanceof Multipoint)
			((Multipoint) g).setSpatialReference(sr);
	}
}
