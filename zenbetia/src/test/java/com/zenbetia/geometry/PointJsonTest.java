/*
 * Checks that points and a polyline survive a trip through JSON text and back through
 * Geometry.getInstance. The two-argument reader infers the geometry kind from the JSON keys. It
 * uses its wkid argument only when the text has no spatialReference. The three-argument reader is
 * told the kind by a numeric type code. A WKT point with z is written through GeometryJson and
 * read back.
 */
package com.zenbetia.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.geometry.reader.WKTReader;
import com.zenbetia.server.response.json.GeometryJson;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

class PointJsonTest {

	@Test
	void pointJsonReadsBackThroughGetInstance() throws Exception {
		// The fractions .25 and .5 are exact in binary, so the zero-delta equality checks hold
		// without any rounding slack.
		Point p = new Point(512345.25, 3456789.5);
		p.setSpatialReference(SpatialReference.getInstance(4549));
		String json = p.toJSON().toString();

		// the untyped reader guesses a point; the wkid in the text wins over the argument
		Point back = assertInstanceOf(Point.class, Geometry.getInstance(json, 3857));
		assertEquals(512345.25, back.x, 0);
		assertEquals(3456789.5, back.y, 0);
		assertEquals(4549, back.getSpatialReference().wkid);

		// the typed reader takes the code the point reports
		Point typed = assertInstanceOf(Point.class, Geometry.getInstance(json, back.getGeometryType(), 0));
		assertEquals(512345.25, typed.getX(), 0);
		assertEquals(4549, typed.getSpatialReference().wkid);
	}

	@Test
	void pointWithoutReferenceTakesCallersWkid() throws Exception {
		JSONObject json = new Point(1, 2).toJSON();
		// No reference was set, so the key is absent and the 3857 passed to the reader is what the
		// result carries.
		assertFalse(json.has("spatialReference"));

		Point back = (Point) Geometry.getInstance(json.toString(), 3857);
		assertEquals(2, back.y, 0);
		assertEquals(3857, back.getSpatialReference().wkid);
	}

	@Test
	void polylineJsonKeepsItsPathsApart() throws Exception {
		String json = "{\"paths\":[[[0,0],[1,1]],[[5,5],[6,6],[7,5]]],\"spatialReference\":{\"wkid\":4326}}";
		Polyline line = assertInstanceOf(Polyline.class, Geometry.getInstance(json, 3, 0));
		assertEquals(2, line.getPaths().size());
		assertEquals(3, line.getPaths().get(1).getPointArray().size());
		assertEquals(5, line.getPaths().get(1).getPointArray().get(0).getX(), 0);
	}

	@Test
	void wktPointWithZWritesZAndReadsBack() throws Exception {
		Point p = assertInstanceOf(Point.class, WKTReader.read("POINT (1.5 2.5 7)", 4326));
		assertEquals(3, p.dim);

		JSONObject json = GeometryJson.toPointJson(p, true);
		assertEquals(7, json.getDouble("z"), 0);

		// Wkid 0 is passed, yet 4326 comes back, so the reference must be read from the written
		// JSON.
		Point back = (Point) Geometry.getInstance(json.toString(), 0);
		assertEquals(1.5, back.x, 0);
		assertEquals(2.5, back.y, 0);
		assertEquals(4326, back.getSpatialReference().wkid);
	}
}
