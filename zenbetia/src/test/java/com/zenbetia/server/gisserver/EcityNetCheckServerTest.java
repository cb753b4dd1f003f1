package com.zenbetia.server.gisserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.define.common.ConnectDegree;
import com.zenbetia.define.common.NET_DEEP;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.NetCheckResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.PipeNet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Net quality checks of the workspace's EcityNetCheckServer, each finding the faults put into a
 * pipe net in PostGIS.
 */
class EcityNetCheckServerTest {

	static PipeNet net;
	static IEcityNetCheckServer server;
	static long v1b, x3, cross, overlap;

	@BeforeAll
	static void load() throws EcityException {
		net = new PipeNet("zbnc_net");
		String nod = net.name + "_nod", lin = net.name + "_lin";
		// topology: p4 ends half a unit short of U1; U2, the end of p6, is gone
		net.ws.getDb().executeSqlNoQuery("update " + lin + " set geom=ST_SetPoint(geom, 1, ST_MakePoint(39.5, 0)) where gid=" + net.p4);
		net.ws.getDb().executeSqlNoQuery("delete from " + nod + " where gid=" + net.u2);
		// a valve lying on V1 with no line
		v1b = net.point(net.valve, "V1B", 10, 0);
		// a pipe apart that crosses p3, from a junction of degree 1
		x3 = net.point(net.junction, "X3", 25, -3);
		cross = net.pipe(net.junction, x3, net.user, net.point(net.user, "X4", 25, 3), 25, -3, 25, 3);
		// a pipe apart lying on the first half of p1 and falling across its level
		long x5 = net.point(net.user, "X5", -5, 0), x6 = net.point(net.user, "X6", 5, 0);
		overlap = net.pipe(net.user, x5, net.user, x6, -5, 0, 5, 0);
		net.ws.getDb().executeSqlNoQuery("update " + nod + " set depth=0 where gid=" + x5);
		net.ws.getDb().executeSqlNoQuery("update " + nod + " set depth=2 where gid=" + x6);
		// V3 without code, V2 with V1's code, U1 laid too shallow
		net.ws.getDb().executeSqlNoQuery("update " + nod + " set code=null where gid=" + net.v3);
		net.ws.getDb().executeSqlNoQuery("update " + nod + " set code='V1' where gid=" + net.v2);
		net.ws.getDb().executeSqlNoQuery("update " + nod + " set depth=0.5 where gid=" + net.u1);
		server = net.ws.getNetCheckServer();
	}

	@AfterAll
	static void drop() throws EcityException {
		net.drop();
	}

	/** "objectId:dno" of each result, or the values of the given attributes joined by ":" */
	static List<String> found(NetCheckResponse r, String... keys) {
		List<String> found = new ArrayList<String>();
		for (NetCheckResponse.CheckInfo i : r.results) {
			String s = keys.length == 0 ? i.objectId + ":" + i.dno : "";
			for (String key : keys)
				for (AttributeValue a : i.attributes)
					if (a.key.equals(key))
						s += (s.isEmpty() ? "" : ":") + a.value;
			found.add(s);
		}
		Collections.sort(found);
		return found;
	}

	@Test
	void topologyFaultsAreFoundAndFixed() throws Exception {
		NetCheckResponse r = server.errorCheckTopo(net.name, "", null);
		List<String> faults = new ArrayList<String>();
		for (NetCheckResponse.CheckInfo i : r.results)
			faults.add(i.objectId + ":" + i.enumErrorType);
		Collections.sort(faults);
		assertEquals(Arrays.asList(net.p4 + ":2", net.p6 + ":1"), faults);

		assertEquals(2, server.errorFixTopo(net.name, null, net.user).results.size());
		// the fix writes on a thread of its own
		for (int i = 0; i < 100 && !server.errorCheckTopo(net.name, "", null).results.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(Collections.emptyList(), found(server.errorCheckTopo(net.name, "", null)));
		assertEquals(Collections.emptyList(), net.brokenLines());
	}

	@Test
	void wrongDegreesLonePointsAndStackedPointsAreFound() throws Exception {
		ConnectDegree junctions = new ConnectDegree();
		junctions.dno = net.junction;
		junctions.degree = 3;
		assertEquals(Arrays.asList(x3 + ":" + net.junction),
				found(server.errorCheckConnectDegree(net.name, Arrays.asList(junctions), "", null)));
		// a filter on the points gets the table's alias once
		assertEquals(Arrays.asList(x3 + ":" + net.junction),
				found(server.errorCheckConnectDegree(net.name, Arrays.asList(junctions), "gid>0", null)));
		assertEquals(Arrays.asList(v1b + ":" + net.valve), found(server.errorCheckSinglePoint(net.name, "", null)));
		assertEquals(Arrays.asList("10.0:0.0:2:" + v1b + "," + net.v1),
				found(server.errorCheckOverlapPoint(net.name, "", null), "x", "y", "count", "gids"));
	}

	@Test
	void degreeAndDiameterChecksKeepToTheirRange() throws Exception {
		// U1 and V2 lie in the box; X4, X5 and X6 are users of degree 1 too, V1 and V3 valves between equal pipes
		com.zenbetia.geometry.Geometry box = com.zenbetia.geometry.Geometry.getInstance("{xmin:29,ymin:-1,xmax:41,ymax:1}", 0);
		ConnectDegree users = new ConnectDegree();
		users.dno = net.user;
		users.degree = 2;
		assertEquals(Arrays.asList(net.u1 + ":" + net.user), found(server.errorCheckConnectDegree(net.name, Arrays.asList(users), "", box)));
		assertEquals(Arrays.asList(net.v2 + ":" + net.valve), found(server.errorCheckVarDiameter(net.name, net.valve, "", "", box)));
	}

	@Test
	void teesOfAnotherSpecThanTheirPipesAreFound() throws EcityException {
		// the code of the junctions is their spec: J, a tee of 150 among pipes of 100
		net.ws.getDb().executeSqlNoQuery("update " + net.name + "_m_mt_fld set prop='型号规格' where name='code' and dno=" + net.junction);
		net.ws.getMetaManager().init(true);
		net.ws.getDb().executeSqlNoQuery("update " + net.name + "_nod set code='150' where gid=" + net.j);
		NetCheckResponse r = server.errorCheck3WayNormal(net.name, net.junction, "", "", null);
		assertEquals(Arrays.asList(net.j + ":" + net.junction), found(r));
		assertEquals(NetCheckResponse.EnumErrorType.ErrorTypeEqualNormalForOtherDiameter, r.results.get(0).enumErrorType);
	}

	@Test
	void isolatedCrossingAndOverlappingLinesAreFound() throws Exception {
		assertEquals(Arrays.asList(cross + ":" + net.pipe, overlap + ":" + net.pipe),
				found(server.errorCheckIsolateLine(net.name, 3, null)));
		assertEquals(Arrays.asList(net.p3 + ":" + cross), found(server.errorCheckCrossLine(net.name, "", null), "gid1", "gid2"));
		assertEquals(Arrays.asList(net.p1 + ":" + overlap),
				found(server.errorCheckOverlapLine(net.name, "", null), "gid1", "gid2"));
	}

	@Test
	void emptyAndRepeatedFieldValuesAreFound() throws EcityException {
		assertEquals(Arrays.asList(net.v3 + ":" + net.valve),
				found(server.errorCheckFieldNullValue(net.name, net.valve, "code", "", null)));
		assertEquals(Arrays.asList(net.v1 + ":V1", net.v2 + ":V1"),
				found(server.errorCheckFieldUnique(net.name, net.valve, "code", "", null), "gid", "code"));
	}

	@Test
	void pipesLaidTooShallowAreFound() throws EcityException {
		NET_DEEP rule = new NET_DEEP();
		rule.netCode = net.name.toUpperCase();
		rule.deep = 1;
		NetCheckResponse r = server.errorCheckDeep(Arrays.asList(rule), net.name, 0, "", null);
		// U1 is too shallow, and so is X5, the start of the overlapping pipe
		assertEquals(Arrays.asList(net.p4 + ":1.5:0.5", overlap + ":0.0:2.0"), found(r, "gid", "起点埋深", "终点埋深"));
		assertEquals(NetCheckResponse.EnumErrorType.ErrorTypeEDDeep, r.results.get(0).enumErrorType);
	}
}
