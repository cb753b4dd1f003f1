/*
 * Builds a small pipe net on PostGIS, a line table with a dno column and a class table naming dno
 * 1 and 2, adds one line per class and toggles device layers over it. Visibility is checked only
 * by querying the net layer and listing the dno of each feature it returns, so the tests see the
 * effect of the filter and not its text. Each test makes its own tables under its own names.
 */
package com.zenbetia.engine.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.TestDb;
import com.zenbetia.engine.arcgis.EsriJsonUtil;
import com.zenbetia.engine.carto.QueryParam;
import com.zenbetia.engine.datasource.DataStoreFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.junit.jupiter.api.Test;

/**
 * Device views of a net line layer: each device's visibility is kept in the net layer's
 * "dno in(...)" filter.
 */
class CityDevFeatureLayerTest {

	@Test
	void showingOneDeviceAfterHidingAllShowsOnlyThatDevice() throws Exception {
		// Plain JDBC sets up the tables before the layers are made; the statement and the
		// connection close at the end of the try block.
		try (Connection cx = DriverManager.getConnection("jdbc:postgresql://" + TestDb.HOST + ":" + TestDb.PG_PORT + "/" + TestDb.NAME,
				TestDb.USER, TestDb.PASSWORD); Statement st = cx.createStatement()) {
			st.execute("DROP TABLE IF EXISTS dev_pipe_lin, dev_pipe_M_MT");
			// Lines in SRID 4326, each with a dno that tells which class it belongs to.
			st.execute("CREATE TABLE dev_pipe_lin (gid serial PRIMARY KEY, dno integer, geom geometry(LineString,4326))");
			// Unquoted names fold to lower case in PostgreSQL, so this table is named
			// dev_pipe_m_mt.
			st.execute("CREATE TABLE dev_pipe_M_MT (dno integer, dname varchar(20), geo_type integer)");
			st.execute("INSERT INTO dev_pipe_M_MT VALUES (1, 'main', 0), (2, 'branch', 0)");
		}
		// GeoTools feature source for the line table in the public schema of the test database.
		FeatureSource<SimpleFeatureType, SimpleFeature> source = DataStoreFactory.getDataStoreFromPostGIS(TestDb.HOST,
				Integer.parseInt(TestDb.PG_PORT), TestDb.USER, TestDb.PASSWORD, TestDb.NAME, "public").getFeatureSource("dev_pipe_lin");
		CityNetFeatureLayer net = new CityNetFeatureLayer(source, null);
		net.setLayerInfo(new CityLayerInfo());
		// Adds two lines through the net layer, one with dno 1 and one with dno 2, and builds the
		// features from the table's schema.
		net.add(EsriJsonUtil.json2FeatureCollection("[{\"geometry\":{\"paths\":[[[0,0],[1,1]]]},\"attributes\":{\"dno\":1}},"
				+ "{\"geometry\":{\"paths\":[[[0,1],[1,0]]]},\"attributes\":{\"dno\":2}}]", source.getSchema()));
		CityDevFeatureLayer main = device(net, 1);
		CityDevFeatureLayer branch = device(net, 2);

		// With both devices hidden, the query returns no feature.
		main.setVisible(false);
		branch.setVisible(false);
		assertEquals(List.of(), shownDevices(net));
		// Showing main again must bring back dno 1 only, while branch stays hidden.
		main.setVisible(true);
		assertEquals(List.of(1), shownDevices(net));
	}

	/** Conditions after the device clause stay joined to it when a device is hidden. */
	@Test
	void hidingADeviceKeepsTheConditionsAfterTheDeviceClause() throws Exception {
		try (Connection cx = DriverManager.getConnection("jdbc:postgresql://" + TestDb.HOST + ":" + TestDb.PG_PORT + "/" + TestDb.NAME,
				TestDb.USER, TestDb.PASSWORD); Statement st = cx.createStatement()) {
			st.execute("DROP TABLE IF EXISTS devf_pipe_lin, devf_pipe_M_MT");
			st.execute("CREATE TABLE devf_pipe_lin (gid serial PRIMARY KEY, dno integer, geom geometry(LineString,4326))");
			st.execute("CREATE TABLE devf_pipe_M_MT (dno integer, dname varchar(20), geo_type integer)");
			st.execute("INSERT INTO devf_pipe_M_MT VALUES (1, 'main', 0), (2, 'branch', 0)");
		}
		FeatureSource<SimpleFeatureType, SimpleFeature> source = DataStoreFactory.getDataStoreFromPostGIS(TestDb.HOST,
				Integer.parseInt(TestDb.PG_PORT), TestDb.USER, TestDb.PASSWORD, TestDb.NAME, "public").getFeatureSource("devf_pipe_lin");
		CityNetFeatureLayer net = new CityNetFeatureLayer(source, null);
		net.setLayerInfo(new CityLayerInfo());
		net.add(EsriJsonUtil.json2FeatureCollection("[{\"geometry\":{\"paths\":[[[0,0],[1,1]]]},\"attributes\":{\"dno\":1}},"
				+ "{\"geometry\":{\"paths\":[[[0,1],[1,0]]]},\"attributes\":{\"dno\":2}}]", source.getSchema()));
		// Starts from a filter that lists both devices and is followed by a further condition.
		net.setLayerFilter("dno in(1,2) and dno > 0");

		device(net, 2).setVisible(false);
		// Only dno 1 remains and the query still runs, so the filter left after hiding dno 2 is
		// valid.
		assertEquals(List.of(1), shownDevices(net));
	}

	/**
	 * Each device layer gets its own empty CityLayerInfo, as the net layer does.
	 */
	private static CityDevFeatureLayer device(CityNetFeatureLayer net, int dno) {
		CityDevFeatureLayer layer = new CityDevFeatureLayer(net, dno);
		layer.setLayerInfo(new CityLayerInfo());
		return layer;
	}

	/**
	 * An empty QueryParam asks for every feature that the net layer's filter allows, and the dno
	 * values are collected in iteration order.
	 */
	private static List<Object> shownDevices(CityNetFeatureLayer net) throws Exception {
		List<Object> dnos = new ArrayList<Object>();
		FeatureIterator<?> it = net.query(new QueryParam()).features();
		while (it.hasNext()) {
			dnos.add(((SimpleFeature) it.next()).getAttribute("dno"));
		}
		return dnos;
	}
}
