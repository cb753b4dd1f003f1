/*
 * Projects one GPS point to local plane coordinates about the MiddleLine_NbPort central meridian
 * and back, checking the plane values and the round trip.
 */
package com.zenbetia.tools.coordinateconvert.gausspro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.zenbetia.geometry.Point;

class ConvertTest {

	@Test
	void gpsToLocalAndBackOnTheXian80Ellipsoid() {
		// cs2cs: a=6378140, 1/f=298.257, transverse Mercator at 121.95°E, 500 km false easting
		Point local = Convert.gps2Local(new Point(121.74248410117642, 29.97496312682467),
				Convert.MiddleLine_NbPort);
		// The point lies west of 121.95°E, so its easting falls under 500 000.
		assertEquals(479972.5072, local.getX(), 0.001);
		assertEquals(3317357.6708, local.getY(), 0.001);

		Point gps = Convert.local2gps(local, Convert.MiddleLine_NbPort);
		assertEquals(121.74248410117642, gps.getX(), 1e-7);
		assertEquals(29.97496312682467, gps.getY(), 1e-7);
	}
}
