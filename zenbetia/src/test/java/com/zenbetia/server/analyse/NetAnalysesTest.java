/*
 * Builds on the pipe net that PipeNet creates, adds a separate pipe and the branch J–p7–V4–p8–U3,
 * and shares the net, the GIS server and the new gids as static state across the tests. `load`
 * must finish, with the topology cache holding the net, before any analysis runs, and `drop`
 * removes everything afterwards. Results are turned into sorted sets of "layerId:gid" strings by
 * `found`, and expected sets are built the same way by `of`. That way each comparison ignores the
 * order in which an analysis returns its features.
 */
package com.zenbetia.server.analyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.SectionOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.ValveAreaOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.PolymerizationResponse.RESULT_DATA;
import com.zenbetia.define.server.response.SectionResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.server.PipeNet;
import com.zenbetia.server.gisserver.IEcityGisServer;
import com.zenbetia.tools.spatial.flow_direction.FlowDirecitonOption;
import com.zenbetia.tools.spatial.flow_direction.FlowDirection;
import com.zenbetia.tools.spatial.net.CheckTopo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Analyses on a pipe net in PostGIS, after NetTopoCache has loaded the workspace's nets as the
 * start has it load them: burst and valve area, transect, along-line query, longitudinal section,
 * tracking and clustering; and the tools that number connected parts (CheckTopo) and write
 * flow-direction points. A pipe lies apart; then a user U3 hangs off the junction J by pipes p7 and
 * p8 with valve V4 between them.
 */
class NetAnalysesTest {

	/**
	 * Fixture shared by every test; its own gids (p1–p6, v1–v3, u1, u2, j, s) are read through it.
	 */
	static PipeNet net;
	static IEcityGisServer server;
	/**
	 * Gids of the features that load adds beyond the PipeNet fixture.
	 */
	static long v4, u3, p7, p8, apart;

	@BeforeAll
	static void load() throws Exception {
		net = new PipeNet("zbna_net");
		// Users A and B at x 100 and 110 are joined only by the pipe apart, so it touches nothing
		// else in the net.
		long a = net.point(net.user, "A", 100, 100), b = net.point(net.user, "B", 110, 100);
		apart = net.pipe(net.user, a, net.user, b, 100, 100, 110, 100);
		v4 = net.point(net.valve, "V4", 20, -5);
		u3 = net.point(net.user, "U3", 20, -10);
		// p7 runs from J at (20, 0) down to V4 at (20, -5), and p8 continues from there to U3 at
		// (20, -10).
		p7 = net.pipe(net.junction, net.j, net.valve, v4, 20, 0, 20, -5);
		p8 = net.pipe(net.valve, v4, net.user, u3, 20, -5, 20, -10);
		server = net.ws.getGisServer();
		// startCache returns before loading, as the polling shows; the loop waits at most 50 × 100
		// ms = 5 s for the net to appear.
		NetTopoCache.startCache(net.ws, null);
		for (int i = 0; i < 50 && !NetTopoCache.isCache(net.name); i++)
			Thread.sleep(100);
		// a start earlier in this run (ServerMainTest) registered the database, so startCache loaded nothing
		if (!NetTopoCache.isCache(net.name))
			NetTopoCache.createWorkspaceCache(net.ws);
	}

	@AfterAll
	static void drop() throws EcityException {
		// "if exists" lets cleanup run even when the flow-direction test never created this table.
		net.ws.getDb().executeSqlNoQuery("drop table if exists " + net.name + "_lin_flowdirection");
		net.drop();
	}

	/** "layerId:gid" of each result */
	static TreeSet<String> found(IdentifyResponse r) {
		// A TreeSet makes the comparison independent of result order and collapses repeats; the
		// gid attribute is matched case-insensitively.
		TreeSet<String> s = new TreeSet<String>();
		for (IdentifyResponse.ResultInfo i : r.results)
			for (AttributeValue a : i.attributes)
				if (a.key.equalsIgnoreCase("gid"))
					s.add(i.layerId + ":" + a.value);
		return s;
	}

	/**
	 * Builds the same "layerId:gid" keys as found, using the layer of the given dno.
	 */
	static TreeSet<String> of(int dno, long... gids) throws EcityException {
		TreeSet<String> s = new TreeSet<String>();
		for (long gid : gids)
			s.add(net.layer(dno) + ":" + gid);
		return s;
	}

	@Test
	void burstOnAPipeClosesTheValvesAroundItAndCutsItsUsers() throws EcityException {
		AccidentOption o = new AccidentOption();
		// The accident option takes its ids as strings, hence the "" + conversions.
		o.layerId = "" + net.layer(net.pipe);
		o.objectId = "" + net.p3;
		AccidentResponse r = server.accident(o);
		assertNull(r.errmsg);
		// only the valve upstream is closed; downstream of V2, V3 and V4 the users lose water too
		assertEquals(of(net.valve, net.v1), found(r.valves));
		assertEquals(of(net.user, net.u1, net.u2, u3), found(r.users));
		assertEquals(of(net.pipe, net.p2, net.p3, net.p4, net.p5, net.p6, p7, p8), found(r.closeLines));
	}

	@Test
	void valveAreaGivesTheUsersAndPipesBehindAValve() throws EcityException {
		ValveAreaOption o = new ValveAreaOption();
		o.layerId = net.layer(net.valve);
		// ValveAreaOption takes an int id, so the long gid is narrowed.
		o.objectId = (int) net.v2;
		AccidentResponse r = server.valveArea(o);
		assertNull(r.errmsg);
		assertEquals(of(net.valve, net.v2), found(r.valves));
		assertEquals(of(net.user, net.u1), found(r.users));
		assertEquals(of(net.pipe, net.p4), found(r.closeLines));

		// a junction closes no lines
		o.layerId = net.layer(net.junction);
		o.objectId = (int) net.j;
		r = server.valveArea(o);
		assertNull(r.errmsg);
		// For a junction the result is empty rather than an error: no close lines and a null
		// closearea.
		assertEquals(0, r.closeLines.results.size());
		assertNull(r.closearea);
	}

	@Test
	void transectGivesThePipesCutWithDepthAndDiameter() throws EcityException {
		TransectOption o = new TransectOption();
		// The vertical cut from (25, -5) to (25, 5) crosses only the pipe through (25, 0).
		o.x0 = 25;
		o.y0 = -5;
		o.x1 = 25;
		o.y1 = 5;
		List<TransectResponse.ResultInfo> r = server.transect(o).results;
		assertEquals(1, r.size());
		// Adding 0.0 turns a -0.0 y into 0.0, because Double.equals inside the list comparison
		// treats the two as different.
		assertEquals(Arrays.asList(25.0, 0.0, 1.5, 10.0, 100.0, "PE"),
				Arrays.asList(r.get(0).x, r.get(0).y + 0.0, r.get(0).depth, r.get(0).groundEleva, r.get(0).diam0, r.get(0).material));
	}

	@Test
	void alongLineQueryFollowsTheNetFromOneFeatureToAnother() throws EcityException {
		AlongLineQueryOption o = new AlongLineQueryOption();
		o.startLayerId = net.layer(net.source);
		o.startOjectid = (int) net.s;
		o.endLayerId = net.layer(net.user);
		o.endObjectid = (int) net.u1;
		// The path from source S to user U1 passes p1–p4, valves V1 and V2 and the junction J,
		// with both end features included.
		TreeSet<String> expected = of(net.pipe, net.p1, net.p2, net.p3, net.p4);
		expected.addAll(of(net.source, net.s));
		expected.addAll(of(net.valve, net.v1, net.v2));
		expected.addAll(of(net.junction, net.j));
		expected.addAll(of(net.user, net.u1));
		assertEquals(expected, found(server.aLongLineQuery(o)));
	}

	@Test
	void sectionRunsAlongThePipesBetweenTwoNodes() throws Exception {
		SectionOption o = new SectionOption();
		o.startLayerId = net.layer(net.source);
		o.startObjectId = net.s;
		o.endLayerId = net.layer(net.user);
		o.endObjectId = net.u2;
		List<String> r = new ArrayList<String>();
		// Each result becomes "gid:len:startAlt:startDeep", kept in the order returned, so the
		// assertion also checks the path order S → U2.
		for (SectionResponse.Result i : new SectionAnalysis(net.ws).section(o).results)
			r.add(i.gid + ":" + i.len + ":" + i.startAlt + ":" + i.startDeep);
		// Each pipe on the path is 10 long and starts at altitude 10.0 with depth 1.5.
		assertEquals(Arrays.asList(net.p1 + ":10.0:10.0:1.5", net.p2 + ":10.0:10.0:1.5", net.p5 + ":10.0:10.0:1.5",
				net.p6 + ":10.0:10.0:1.5"), r);
	}

	@Test
	void trackingGivesTheConnectedFeaturesNearAPipe() throws Exception {
		TreeSet<String> expected = of(net.pipe, net.p2, net.p3, net.p4, net.p5, net.p6, p7, p8);
		expected.addAll(of(net.valve, net.v1, net.v2, net.v3, v4));
		expected.addAll(of(net.junction, net.j));
		expected.addAll(of(net.user, net.u1, net.u2, u3));
		// The result covers the whole part connected to p3 except the source and p1, including the
		// new branch.
		IdentifyResponse r = new Tracking(net.ws).search(net.layer(net.pipe), (int) net.p3, 1, 12);
		assertEquals(expected, found(r));
		// a node shared by several pipes comes once
		assertEquals(expected.size(), r.results.size());
	}

	@Test
	void polymerizationClustersTheValvesWithinTheDistance() throws Exception {
		List<String> r = new ArrayList<String>();
		// Valves are clustered within a distance of 11 using the "caliber" field; each cluster
		// reports one gid and its count.
		for (RESULT_DATA d : server.polymerizationAnalysis(net.layer(net.valve), "", 11, "caliber", null).results)
			r.add(d.gid + ":" + d.num);
		// Four valves fall into two clusters: three under V1 and one under V2.
		assertEquals(Arrays.asList(net.v1 + ":3", net.v2 + ":1"), r);
	}

	@Test
	void connectedComponentsAreNumberedOnTheLines() throws EcityException {
		// netConnectCheck writes a component number into connectid of the net's _lin table.
		new CheckTopo(net.ws).netConnectCheck(net.ws.getMetaManager().getDbMeta(net.name));
		DataTable t = net.ws.getDb().executeSql("select gid, connectid from " + net.name + "_lin order by gid");
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < t.getRows().size(); i++)
			r.add(t.getRows().get(i).getLong(0) + ":" + t.getRows().get(i).getInt(1));
		// Ordered by gid, apart comes after p6 and before p7 and p8; it alone is in component 2,
		// while the branch stays in component 1.
		assertEquals(Arrays.asList(net.p1 + ":1", net.p2 + ":1", net.p3 + ":1", net.p4 + ":1", net.p5 + ":1", net.p6 + ":1",
				apart + ":2", p7 + ":1", p8 + ":1"), r);
	}

	@Test
	void flowDirectionPointsSitMidwayAlongThePipesPointingDownstream() throws EcityException {
		FlowDirecitonOption o = new FlowDirecitonOption();
		o.layerName = net.name + "_lin";
		// p1 and p5 are marked start-to-end and p4 end-to-start, giving three points.
		o.st2edExpression = "gid in (" + net.p1 + "," + net.p5 + ")";
		o.ed2stExpression = "gid = " + net.p4;
		new FlowDirection(net.ws).createFlowDirectionPoint(o);
		DataTable t = net.ws.getDb().executeSql("select ST_AsText(geom), angle from " + net.name + "_lin_flowdirection order by gid");
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < t.getRows().size(); i++)
			r.add(t.getRows().get(i).getString(0) + ":" + t.getRows().get(i).getDouble(1));
		// Each point lies at a pipe's midpoint, e.g. (5, 0) on p1, with angle 0 east, 90 north and
		// 180 west.
		assertEquals(Arrays.asList("POINT(5 0):0.0", "POINT(20 5):90.0", "POINT(35 0):180.0"), r);
	}
}
