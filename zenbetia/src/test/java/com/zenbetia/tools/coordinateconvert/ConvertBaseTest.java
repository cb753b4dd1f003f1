/*
 * Checks ConvertBase's Gauss projection directly, then its convert2XY and convert2BL chains under
 * three ConvertParams set-ups, against known plane coordinates and by round trips back to the
 * input.
 */
package com.zenbetia.tools.coordinateconvert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.zenbetia.geometry.Point;
import com.zenbetia.tools.coordinateconvert.define.ConvertParams;

/**
 * Known values come from PROJ's cs2cs (Krasovsky ellipsoid, transverse Mercator with scale 1 and
 * 500 km false easting).
 */
class ConvertBaseTest {

	@Test
	void gaussProjectionForwardAndBack() {
		// GaosPrj and GaussProjInvCal take the ellipse type and the central meridian as arguments,
		// here 1 and 120.
		ConvertBase convert = new ConvertBase(new ConvertParams());
		// Latitude comes before longitude, both in radians; the result puts the northing in X and
		// the easting, 500 km added, in Y.
		Point xy = convert.GaosPrj((short) 1, 120, Math.toRadians(31.2), Math.toRadians(121.5));
		assertEquals(3454179.4887, xy.getX(), 0.001);
		assertEquals(642966.5622, xy.getY(), 0.001);

		// The inverse returns latitude in X and longitude in Y, in radians.
		Point bl = convert.GaussProjInvCal((short) 1, 120, xy.getX(), xy.getY());
		assertEquals(31.2, Math.toDegrees(bl.getX()), 1e-7);
		assertEquals(121.5, Math.toDegrees(bl.getY()), 1e-7);
	}

	@Test
	void gaussProjectionOfDegreesWithWholeMinutes() {
		// four zero parameters: plain Gauss projection on Krasovsky, central meridian 120
		ConvertParams params = new ConvertParams();
		params.m_transType = 1;
		params.m_ellipseType = 1;
		params.m_middleLine = 120;
		ConvertBase convert = new ConvertBase(params);
		// lon, lat, then cs2cs +ellps=krass +proj=tmerc +lon_0=120 +k=1 +x_0=500000
		double[][] cases = { { 119.3, 30.1, 432525.4477, 3331464.6482 },
				{ 120.45, 29.75, 543528.2023, 3292544.1576 }, { 118.2, 32.05, 329989.5452, 3548877.2079 } };
		for (double[] c : cases) {
			// convert2XY takes degrees as lon, lat and returns the easting in X, the reverse of
			// GaosPrj's order; 119.3°E lies west of 120, so its easting falls below 500 000.
			Point xy = convert.convert2XY(c[0], c[1]);
			assertEquals(c[2], xy.getX(), 0.001);
			assertEquals(c[3], xy.getY(), 0.001);
			Point bl = convert.convert2BL(xy.getX(), xy.getY());
			// convert2BL returns longitude in X and latitude in Y, in degrees.
			assertEquals(c[0], bl.getX(), 1e-7);
			assertEquals(c[1], bl.getY(), 1e-7);
		}
	}

	@Test
	void twoParameterTransformOnTheGpsEllipseRoundTrips() {
		ConvertParams params = new ConvertParams();
		params.m_transType = 5;
		params.m_ellipseType = 1;
		params.m_middleLine = 120;
		params.m_twoParam.x_off = 100;
		params.m_twoParam.y_off = -50;
		ConvertBase convert = new ConvertBase(params);
		// Only the round trip is checked: the offsets applied on the way out must be removed on
		// the way back.
		Point xy = convert.convert2XY(121.5, 31.2);
		Point bl = convert.convert2BL(xy.getX(), xy.getY());
		assertEquals(121.5, bl.getX(), 1e-7);
		assertEquals(31.2, bl.getY(), 1e-7);
	}

	@Test
	void sevenParameterTransformMatchesKnownValueAndRoundTrips() {
		ConvertParams params = new ConvertParams();
		params.m_transType = 3;
		params.m_ellipseType = 1;
		params.m_middleLine = 120;
		params.m_rev = 1;
		params.seven_param.x_off = -12.5;
		params.seven_param.y_off = 130.2;
		params.seven_param.z_off = 45.3;
		params.seven_param.x_angle = 1.2;
		params.seven_param.y_angle = -2.1;
		params.seven_param.z_angle = 0.8;
		params.seven_param.m = 3.5e-6;
		ConvertBase convert = new ConvertBase(params);

		// WGS84 to Krasovsky plane; cs2cs +towgs84=12.5,-130.2,-45.3,1.2,-2.1,0.8,-3.5
		Point xy = convert.convert2XY(121.5, 31.2);
		// The datum shift lands about 117 m west and 24 m south of the plain projection of the
		// same place in the first test, 642966.56 and 3454179.49.
		assertEquals(642849.795, xy.getX(), 0.01);
		assertEquals(3454155.583, xy.getY(), 0.01);

		// back on WGS84, where the forward chain started
		Point bl = convert.convert2BL(xy.getX(), xy.getY());
		assertEquals(121.5, bl.getX(), 1e-7);
		assertEquals(31.2, bl.getY(), 1e-7);

		// with m_rev 0 the way back also lands on the input
		params.m_rev = 0;
		convert = new ConvertBase(params);
		xy = convert.convert2XY(121.5, 31.2);
		bl = convert.convert2BL(xy.getX(), xy.getY());
		assertEquals(121.5, bl.getX(), 1e-7);
		assertEquals(31.2, bl.getY(), 1e-7);
	}
}
