/*
 * Exercises the server's read-only calls on one PipeNet test net that is built once and dropped
 * after all tests. Each test fills an option object, calls the server and reduces the result to
 * gid strings through value, because attributes come back as key/value lists. Results are compared
 * as sorted sets or ordered lists, so the server's return order matters only where the test asks
 * for an order. Only the find test writes to the net, and only to p6's material.
 */
package com.zenbetia.server.gisserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.NetTopoQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.PipeNet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading a pipe net through the workspace's EcityGisServer: identify, query, find, clip, topology
 * lookup, net statistics, service and layer descriptions, overlay statistics.
 */
class EcityGisServerQueryTest {

	/**
	 * Shared by every test; the net is not rebuilt between tests.
	 */
	static PipeNet net;
	static IEcityGisServer server;

	@BeforeAll
	static void load() throws EcityException {
		net = new PipeNet("zbgq_net");
		server = net.ws.getGisServer();
	}

	@AfterAll
	static void drop() throws EcityException {
		net.drop();
	}

	/**
	 * Returns the value of the first attribute whose key matches ignoring case, or null if there
	 * is none.
	 */
	static String value(List<AttributeValue> atts, String key) {
		for (AttributeValue a : atts)
			if (a.key.equalsIgnoreCase(key))
				return a.value;
		return null;
	}

	@Test
	void identifyFindsValvesAndPipesInABox() throws EcityException {
		IdentifyOption o = new IdentifyOption();
		// "all:" followed by a comma-separated list of the layers to search.
		o.layers = "all:" + net.layer(net.valve) + "," + net.layer(net.pipe);
		o.geometryType = "esriGeometryEnvelope";
		// The envelope is xmin,ymin,xmax,ymax; x from 5 to 15 takes in V1 at 10 and the pipes p1
		// and p2 that meet there.
		o.geometry = "5,-1,15,1";
		o.returnGeometry = true;
		TreeSet<String> found = new TreeSet<String>();
		for (IdentifyResponse.ResultInfo i : server.identify(o).results)
			found.add(i.layerId + ":" + value(i.attributes, "gid"));
		assertEquals(new TreeSet<String>(Arrays.asList(net.layer(net.valve) + ":" + net.v1,
				net.layer(net.pipe) + ":" + net.p1, net.layer(net.pipe) + ":" + net.p2)), found);
	}

	@Test
	void queryTakesWhereAndGeometry() throws EcityException {
		QueryOption o = new QueryOption();
		o.layerId = net.layer(net.pipe);
		// The where clause removes p4 from the result while the box selects the rest.
		o.where = "gid <> " + net.p4;
		o.geometryType = "esriGeometryEnvelope";
		o.geometry = "15,-1,35,1";
		o.outFields = "gid,material";
		o.orderByFields = "gid";
		o.withCount = true;
		QueryResponse r = server.query(o);
		List<String> gids = new ArrayList<String>();
		for (FeatureInfo f : r.features)
			gids.add(value(f.attributes, "gid"));
		assertEquals(Arrays.asList("" + net.p2, "" + net.p3, "" + net.p5), gids);
		// withCount counts only features that pass both the where clause and the box.
		assertEquals(3, r.count);
		// Ordering by gid puts p2 first.
		assertEquals("PE", value(r.features.get(0).attributes, "material"));
	}

	@Test
	void clipCutsThePipesAndScalesTheirLengths() throws EcityException {
		QueryOption o = new QueryOption();
		o.layerId = net.layer(net.pipe);
		o.geometryType = "esriGeometryEnvelope";
		o.geometry = "5,-1,15,1";
		o.outFields = "gid,管长";
		o.orderByFields = "gid";
		o.returnGeometry = true;
		// The second argument names the length field that is scaled by the share of each pipe kept
		// inside the box.
		QueryResponse r = server.clip(o, "管长");
		List<String> cut = new ArrayList<String>();
		for (FeatureInfo f : r.features)
			cut.add(value(f.attributes, "gid") + ":" + Double.parseDouble(value(f.attributes, "管长")) + ":"
					+ f.geometry.getPoints().get(0).getX() + "-" + f.geometry.getPoints().get(1).getX());
		// p1 is cut to x 5..10 and p2 to 10..15, so each keeps 5 of its length.
		assertEquals(Arrays.asList(net.p1 + ":5.0:5.0-10.0", net.p2 + ":5.0:10.0-15.0"), cut);

		IdentifyOption i = new IdentifyOption();
		i.layers = "all:" + net.layer(net.pipe);
		i.geometryType = "esriGeometryEnvelope";
		// A box ending at x=12 leaves 2 units of p2.
		i.geometry = "5,-1,12,1";
		TreeSet<String> clipped = new TreeSet<String>();
		for (IdentifyResponse.ResultInfo info : server.clips(i, "管长").results)
			clipped.add(value(info.attributes, "gid") + ":" + Double.parseDouble(value(info.attributes, "管长")));
		assertEquals(new TreeSet<String>(Arrays.asList(net.p1 + ":5.0", net.p2 + ":2.0")), clipped);
	}

	@Test
	void findSearchesTheTextInFields() throws EcityException {
		// Gives p6 a material that only it holds, so the search below has exactly one match.
		net.ws.getDb().executeSqlNoQuery("update " + net.name + "_lin set material='PE-X' where gid=" + net.p6);
		FindOption o = new FindOption();
		o.layers = "" + net.layer(net.pipe);
		o.searchFields = "material";
		o.searchText = "-X";
		FindResponse r = server.find(o);
		assertEquals(1, r.results.size());
		assertEquals("" + net.p6, value(r.results.get(0).attributes, "gid"));

		// over several fields of the points' table, the valve layer gives V1 but not U1
		o.layers = "" + net.layer(net.valve);
		o.searchFields = "code,moduser";
		// The text "1" is searched across both fields; U1 is left out because it is not on the
		// valve layer.
		o.searchText = "1";
		r = server.find(o);
		assertEquals(1, r.results.size());
		assertEquals("" + net.v1, value(r.results.get(0).attributes, "gid"));
	}

	@Test
	void topologyGivesTheLinesOfAPointAndThePointsOfALine() throws EcityException {
		NetTopoQueryOption o = new NetTopoQueryOption();
		o.layerId = net.layer(net.junction);
		// For a point, the topology lookup returns the lines attached to it.
		o.gid = net.j;
		TreeSet<String> lines = new TreeSet<String>();
		for (IdentifyResponse.ResultInfo i : server.getTopo(o).results)
			lines.add(value(i.attributes, "gid"));
		assertEquals(new TreeSet<String>(Arrays.asList("" + net.p2, "" + net.p3, "" + net.p5)), lines);

		o.layerId = net.layer(net.pipe);
		o.gid = net.p3;
		// For a line, the lookup returns its end points; only ids are requested.
		o.onlyReturnId = true;
		TreeSet<String> points = new TreeSet<String>();
		for (IdentifyResponse.ResultInfo i : server.getTopo(o).results)
			points.add(i.layerId + ":" + value(i.attributes, "gid"));
		// p3 joins J and V2.
		assertEquals(new TreeSet<String>(Arrays.asList(net.layer(net.junction) + ":" + net.j,
				net.layer(net.valve) + ":" + net.v2)), points);
	}

	@Test
	void statisticNetCountsTheDevicesOfEachPointClass() throws EcityException {
		// Null filter and geometry cover the whole net; the second call counts only inside x
		// 15..45.
		StatisticNetResponse all = server.statisticNet(net.name, null, null);
		StatisticNetResponse box = server.statisticNet(net.name, "", "{xmin:15,ymin:-1,xmax:45,ymax:1}");
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < all.results.size(); i++)
			counts.add(all.results.get(i).dname + ":" + all.results.get(i).devcount + "/" + box.results.get(i).devcount);
		// The pipe class counts 0 both times.
		assertEquals(Arrays.asList("source:1/0", "valve:3/1", "junction:1/1", "user:2/1", "pipe:0/0"), counts);
	}

	@Test
	void serviceAndLayerAreDescribed() throws EcityException {
		List<String> layers = new ArrayList<String>();
		for (com.zenbetia.define.map.LayerInfo l : server.mapService().layers)
			if (l.name.startsWith(net.name))
				layers.add(l.id + ":" + l.name);
		assertEquals(Arrays.asList(net.layer(net.source) + ":" + net.name + "_source", net.layer(net.valve) + ":" + net.name
				+ "_valve", net.layer(net.junction) + ":" + net.name + "_junction", net.layer(net.user) + ":" + net.name
				+ "_user", net.layer(net.pipe) + ":" + net.name + "_pipe"), layers);
		com.zenbetia.define.server.response.LayerResponse pipe = server.getLayer(net.layer(net.pipe));
		List<String> fields = new ArrayList<String>();
		for (com.zenbetia.define.server.response.FieldInfo f : pipe.fields)
			fields.add(f.name);
		// The layer takes the class name, not the table-prefixed name.
		assertEquals("pipe", pipe.name);
		assertEquals(true, fields.containsAll(Arrays.asList("material", "diameter", "管长")), fields.toString());
	}

	@Test
	void overlayCountsThePipesAtEachValve() throws EcityException {
		com.zenbetia.define.server.option.OverLayQueryOption o = new com.zenbetia.define.server.option.OverLayQueryOption();
		o.mainLayerId = net.layer(net.valve);
		o.resultLayerId = net.layer(net.pipe);
		o.mainOutFields = "gid";
		o.returnGeometry = false;
		// Adds a count of the matching pipes to each valve, under the name pipes.
		o.outStatistics = "[{statisticType:'count',outStatisticFieldName:'pipes'}]";
		List<String> r = new ArrayList<String>();
		for (FeatureInfo f : server.overlayQuery(o).features)
			r.add(value(f.attributes, "gid") + ":" + value(f.attributes, "pipes"));
		java.util.Collections.sort(r);
		// Each of the three valves sits between two pipes.
		assertEquals(Arrays.asList(net.v1 + ":2", net.v2 + ":2", net.v3 + ":2"), r);
	}
}
