package com.zenbetia.geometry.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/**
 * SQL Server's own geometry bytes (there is no SQL Server here, so the bytes are built by hand in
 * its serialization format).
 */
class SqlserverGeometryReaderTest {

	private final SqlserverGeometryReader reader = new SqlserverGeometryReader();

	@Test
	void singlePointAndSingleSegmentForms() throws EcityException {
		// POINT (1 2), srid 4326: properties 0x0C (valid, single point)
		ByteBuffer b = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(4326).put((byte) 1).put((byte) 0x0C).putDouble(1).putDouble(2);
		Point p = (Point) reader.read(b.array());
		assertEquals(1.0, p.getX());
		assertEquals(2.0, p.getY());

		// LINESTRING (0 0, 3 4) with z: properties 0x15 (z, valid, single segment)
		b = ByteBuffer.allocate(54).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0).put((byte) 1).put((byte) 0x15).putDouble(0).putDouble(0).putDouble(3).putDouble(4).putDouble(7)
				.putDouble(8);
		Polyline line = (Polyline) reader.read((Object) b.array());
		assertEquals(3, line.dim);
		assertEquals(8.0, line.getPaths().get(0).getPointArray().get(1).getZ());
	}

	@Test
	void polygonFiguresBecomeRings() throws EcityException {
		double[] xy = { 0, 0, 10, 0, 10, 10, 0, 0, 2, 2, 3, 2, 3, 3, 2, 2 };
		ByteBuffer b = ByteBuffer.allocate(6 + 4 + 8 * xy.length + 4 + 10 + 4 + 9).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0).put((byte) 1).put((byte) 0x04).putInt(8);
		for (double d : xy)
			b.putDouble(d);
		b.putInt(2).put((byte) 2).putInt(0).put((byte) 0).putInt(4); // exterior ring, hole
		b.putInt(1).putInt(-1).putInt(0).put((byte) 3); // one polygon
		Polygon polygon = (Polygon) reader.read(b.array());
		assertEquals(2, polygon.getRings().size());
		assertEquals(4, polygon.getRings().get(1).getPointArray().size());
		assertEquals(3.0, polygon.getRings().get(1).getPointArray().get(2).getY());
	}
}
