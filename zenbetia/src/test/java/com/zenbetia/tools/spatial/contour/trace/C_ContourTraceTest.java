package com.zenbetia.tools.spatial.contour.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.zenbetia.tools.spatial.contour.define.Cmou_ContourLine;
import com.zenbetia.tools.spatial.contour.define.Cmou_Point;

class C_ContourTraceTest {

	@Test
	void tracesLinesAtEachLevelOfTheInterval() {
		// samples of the plane z = x + 2.3y on a 100 x 100 square
		List<C_Vertex> samples = new ArrayList<C_Vertex>();
		for (int i = 0; i <= 10; i++) {
			for (int j = 0; j <= 10; j++) {
				C_Vertex v = new C_Vertex();
				v.x = j * 10;
				v.y = i * 10;
				v.z = v.x + 2.3 * v.y;
				samples.add(v);
			}
		}
		C_Trianglate trianglate = new C_Trianglate(samples);
		trianglate.Triangulate();
		C_ContourTrace trace = new C_ContourTrace(trianglate);
		trace.d_Min = 0;
		trace.d_Max = 330;
		trace.CTrace_ContourLineTrace(50);

		TreeSet<Double> levels = new TreeSet<Double>();
		for (Cmou_ContourLine line : trace.list_ContourLine) {
			levels.add(line.d_Value);
			double minX = 100;
			double maxX = 0;
			for (Cmou_Point p : line.list_Point) {
				assertEquals(line.d_Value, p.X + 2.3 * p.Y, 1e-3);
				minX = Math.min(minX, p.X);
				maxX = Math.max(maxX, p.X);
			}
			if (line.d_Value == 165) {
				// crosses the whole square, from the right edge to the left
				assertEquals(0, minX, 1e-6);
				assertEquals(100, maxX, 1e-6);
			}
		}
		// 330 / 50 gives six intervals of 55; the 0 level touches the square only at a corner
		assertEquals(List.of(55.0, 110.0, 165.0, 220.0, 275.0, 330.0), new ArrayList<Double>(levels));
	}
}
