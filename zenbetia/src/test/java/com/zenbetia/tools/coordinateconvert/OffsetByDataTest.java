/*
 * Writes an offset database into the temp dir and checks that OffsetByData, given an extent inside
 * the stored rectangle, shifts a GPS point by the cached offset.
 */
package com.zenbetia.tools.coordinateconvert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zenbetia.geometry.Envelope;

class OffsetByDataTest {

	@TempDir
	Path dir;

	// a web lookup of a missing cell would go to a closed local port, not out of this machine
	@BeforeEach
	void noWeb() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	@AfterEach
	void web() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	void cachedOffsetsServeAnExtentInsideTheStoredRectangle() throws Exception {
		// every 0.0001° cell of the extent, stored in micro-degrees with an offset of (6500, 6000)
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("baiduOffset.db"));
				Statement st = c.createStatement()) {
			st.execute("CREATE TABLE Offset(lng INTEGER, lat INTEGER, LngOffset INTEGER, LatOffset INTEGER)");
			st.execute("CREATE TABLE Rect(xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER)");
			// The rectangle spans 120° to 121° east and 30° to 31° north in micro-degrees, so the
			// test extent lies inside it.
			st.execute("insert into Rect values (120000000, 121000000, 30000000, 31000000)");
			// Four x by four y cells, 16 rows, 100 micro-degrees apart, covering 120.5 to 120.5003
			// and 30.5 to 30.5003.
			for (int x = 120500000; x <= 120500300; x += 100) {
				for (int y = 30500000; y <= 30500300; y += 100) {
					st.execute("insert into Offset values (" + x + "," + y + ",6500,6000)");
				}
			}
		}
		Envelope extent = new Envelope();
		extent.xmin = 120.5;
		extent.xmax = 120.5003;
		extent.ymin = 30.5;
		extent.ymax = 30.5003;
		OffsetByData offsets = new OffsetByData(dir.toString(), extent);

		double[] baidu = offsets.gps2Baidu(120.50015, 30.50025);
		// 6500 and 6000 micro-degrees are 0.0065° and 0.006°; every cell holds the same offset, so
		// any cell taken near the point yields this sum.
		assertEquals(120.50015 + 0.0065, baidu[0], 1e-9);
		assertEquals(30.50025 + 0.006, baidu[1], 1e-9);
	}
}
