/*
 * Starts the whole server on a free local port against a temporary home whose Map.Config names one
 * net service, then calls the NetServer routes with java.net.http requests and checks the JSON
 * replies. The one-time setup builds a PipeNet water net with two extra pipes and a lone junction,
 * a three-row table and an in-process MongoDB. It writes their connection settings into the home
 * and waits until the net's topology cache exists. The tests share these static fixtures: the edit
 * tests work on q1, q2 and the table, and the attachment test deletes what it adds. Helpers turn
 * replies into sorted "layerId:gid" sets or attribute lists, so the checks can compare them
 * directly.
 */
package com.zenbetia.server.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.server.PipeNet;
import com.zenbetia.stubs.mongo.MongoStandIn;

import de.bwaldvogel.mongo.MongoServer;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The pipe-network service's routes over HTTP on the server's own start: the water net of PipeNet
 * in PostgreSQL (with two pipes apart, q1 and q2, for the edits, and a lone junction), a plain
 * table, and MongoDB (mongo-java-server) for the attachment files.
 */
class NetServerRoutesTest {

	/**
	 * Name of the plain table, also used as its code; dropLeftovers is called with it both before
	 * the table is made and in stop.
	 */
	static final String TAB = "zbnr_tab";

	/**
	 * JUnit makes this folder once for the class; it becomes the server's home, and
	 * conf/Map.Config and conf/MongoDB.properties are written into it.
	 */
	@TempDir
	static java.nio.file.Path home;

	static PipeNet net;
	/**
	 * Gids returned by the net builder: q1a and q1b are the end points joined by q1, q2 joins two
	 * further points, and lone is a junction that no pipe made here touches.
	 */
	static long q1a, q1b, q1, q2, lone;
	/**
	 * Layer ids of the four feature kinds as the net reports them; routes take these as layerId,
	 * and the expected "layerId:gid" strings are built from them.
	 */
	static int valves, junctions, users, pipes;
	static MongoServer mongo;
	static Properties properties;
	static ServerMain main;
	/**
	 * base is scheme, host and port; netBase is the route prefix of the service named "net" in the
	 * Map.Config written below.
	 */
	static String base, netBase;
	/**
	 * One client is shared by every request of every test.
	 */
	static HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		// q1 runs from (100,100) to (110,100) and q2 from (100,120) to (110,120), outside the
		// -1..41 by -1..21 box that the statistics and clustering routes are asked about.
		net = new PipeNet("zbnr_net");
		q1a = net.point(net.user, "A1", 100, 100);
		q1b = net.point(net.user, "B1", 110, 100);
		q1 = net.pipe(net.user, q1a, net.user, q1b, 100, 100, 110, 100);
		q2 = net.pipe(net.user, net.point(net.user, "A2", 100, 120), net.user, net.point(net.user, "B2", 110, 120), 100, 120, 110, 120);
		lone = net.point(net.junction, "L", 100, 50);
		// The layer ids are read after the features are made, from the same net object.
		valves = net.layer(net.valve);
		junctions = net.layer(net.junction);
		users = net.layer(net.user);
		pipes = net.layer(net.pipe);

		PostgreWorkspaceTest.dropLeftovers(net.ws.getDb(), TAB);
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername(TAB);
		info.setCode(TAB);
		info.setType(7);
		info.setDescripe("");
		info.setRemark("");
		info.setGlnet("");
		// Two columns, name as a 20-character varchar and amount as integer; the insert then gives
		// the rows ab=2, cd=3 and ef=5 that tableQueryEditsAndReplacement relies on.
		AttField name = new AttField(), amount = new AttField();
		name.setColname("name");
		name.setDataTypeName("character varying");
		name.setPrecision(20);
		amount.setColname("amount");
		amount.setDataTypeName("integer");
		net.ws.getMetaManager().createATableClass(info, Arrays.asList(name, amount));
		net.ws.getDb().executeSqlNoQuery("insert into " + TAB + " (name, amount) values ('ab', 2), ('cd', 3), ('ef', 5)");

		mongo = MongoStandIn.start(0, "zb", "secret");
		Files.createDirectories(home.resolve("conf"));
		// The one item, "net", has an empty map document and a PostgreSQL string of host, port,
		// database, user and password joined by colons; its name is the "net" in netBase.
		Files.write(home.resolve("conf/Map.Config"), ("<MapConfig><MapItem><name>net</name><mapdoc></mapdoc><dsnlogpsw>postgresql:"
				+ TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME + ":" + TestDb.USER + ":" + TestDb.PASSWORD
				+ "</dsnlogpsw></MapItem></MapConfig>").getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("conf/MongoDB.properties"), ("serverList=127.0.0.1:" + mongo.getLocalAddress().getPort()
				+ "\ndbName=zbnr\nuserName=zb\npassword=secret\n").getBytes(StandardCharsets.UTF_8));
		// A free port is found by binding port 0 and closing the socket at once, so the server can
		// bind that port in start.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// A copy of the system properties is kept so stop can put them back after the server has
		// run.
		properties = (Properties) System.getProperties().clone();
		main = new ServerMain();
		main.start(home.toString(), port);
		base = "http://127.0.0.1:" + port;
		netBase = "/rest/services/NetServer/net/";
		// the start caches the nets; an earlier start in this run registered the database, and then it loads nothing
		for (int i = 0; i < 50 && !NetTopoCache.isCache(net.name); i++)
			Thread.sleep(100);
		if (!NetTopoCache.isCache(net.name))
			NetTopoCache.createWorkspaceCache(net.ws);
	}

	@AfterAll
	static void stop() throws Exception {
		// Teardown undoes setup in reverse: the server first, then its settings, its MongoDB, the
		// table and the net.
		main.stop();
		System.setProperties(properties);
		mongo.shutdownNow();
		PostgreWorkspaceTest.dropLeftovers(net.ws.getDb(), TAB);
		net.drop();
	}

	/**
	 * Replies are read as raw bytes, so JSON, multipart replies and downloaded files share this
	 * path; callers decode them as UTF-8.
	 */
	static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static JSONObject get(String path) throws Exception {
		// A GET relative to the net service prefix; the body must be a JSON object, or
		// JSONObject's constructor throws.
		return new JSONObject(new String(send(HttpRequest.newBuilder(URI.create(base + netBase + path))).body(), StandardCharsets.UTF_8));
	}

	/** a POST of form parameters given as name, value, name, value, … */
	static JSONObject post(String path, Object... form) throws Exception {
		// Pairs are joined as name=value with '&'. Only values are URL-encoded, so names must be
		// plain, and an odd number of arguments throws on form[i + 1]. For example, ("a", 1, "b",
		// "x y") gives a=1&b=x+y.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i > 0 ? "&" : "").append(form[i]).append("=").append(URLEncoder.encode(String.valueOf(form[i + 1]), StandardCharsets.UTF_8));
		return new JSONObject(new String(send(HttpRequest.newBuilder(URI.create(base + netBase + path)).header("Content-Type",
				"application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()))).body(), StandardCharsets.UTF_8));
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		// Turns a JSONArray into a list so the tests can use for-each and streams.
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			r.add(a.getJSONObject(i));
		return r;
	}

	/** "layerId:gid" of identify results, or of a bean reply's results (their attributes written as one JSON text) */
	static TreeSet<String> found(JSONArray results) throws Exception {
		// A sorted set, so the comparison ignores reply order and repeated hits. Both {layerId:3,
		// attributes:{gid:7}} and {layerId:3, attributes:["{gid:7}"]} give "3:7".
		TreeSet<String> s = new TreeSet<String>();
		for (JSONObject r : list(results)) {
			Object attributes = r.get("attributes");
			JSONObject a = attributes instanceof JSONArray ? new JSONObject(((JSONArray) attributes).getString(0)) : (JSONObject) attributes;
			s.add(r.getInt("layerId") + ":" + a.getString("gid"));
		}
		return s;
	}

	static TreeSet<String> of(int layer, long... gids) {
		// Builds the expected side in the same format: of(5, 2, 9) is {"5:2", "5:9"}.
		TreeSet<String> s = new TreeSet<String>();
		for (long gid : gids)
			s.add(layer + ":" + gid);
		return s;
	}

	/** one attribute of each feature of a query reply */
	static List<String> values(JSONObject reply, String attribute) throws Exception {
		// Values are read with getString, so numbers come back as text, such as "9" for amount 9;
		// the list keeps the reply's feature order.
		List<String> r = new ArrayList<String>();
		for (JSONObject f : list(reply.getJSONArray("features")))
			r.add(f.getJSONObject("attributes").getString(attribute));
		return r;
	}

	@Test
	void topologyOverlayAndStatistics() throws Exception {
		// The topology of p3 is expected to be junction j and valve v2, compared as sets.
		TreeSet<String> ends = of(junctions, net.j);
		ends.addAll(of(valves, net.v2));
		assertEquals(ends, found(get("getTopo?layerId=" + pipes + "&gid=" + net.p3).getJSONArray("results")));

		// Counts, for each of the three main pipes, the user features related to it into the
		// output field n; the list follows reply order and gives 0, 1 and 1.
		JSONObject overlay = get("overlayQuery?mainLayerId=" + pipes + "&resultLayerId=" + users + "&mainWhere="
				+ encode("gid in (" + net.p3 + "," + net.p4 + "," + net.p6 + ")") + "&outStatistics="
				+ encode("[{statisticType:'count',onStatisticField:'gid',outStatisticFieldName:'n'}]"));
		assertEquals(Arrays.asList("0", "1", "1"), values(overlay, "n"));

		// Device counts per kind inside the box are compared as an ordered list of dname:devcount,
		// so both the order of kinds and each count matter, with pipes at 0.
		JSONArray counts = get("statisticNet?type=" + net.name + "&strGeometry=" + encode("{xmin:-1,ymin:-1,xmax:41,ymax:21}")).getJSONArray("results");
		List<String> r = new ArrayList<String>();
		for (JSONObject c : list(counts))
			r.add(c.getString("dname") + ":" + c.getInt("devcount"));
		assertEquals(Arrays.asList("source:1", "valve:3", "junction:1", "user:2", "pipe:0"), r);
	}

	@Test
	void identifyCountsEachLayer() throws Exception {
		TreeSet<String> counts = new TreeSet<String>();
		// With returnCountOnly each layer gives one count instead of features; the envelope is
		// written as xmin,ymin,xmax,ymax.
		for (JSONObject c : list(get("identify?geometryType=esriGeometryEnvelope&geometry=" + encode("5,-1,25,1") + "&layers=all:" + valves
				+ "," + pipes + "&returnCountOnly=true").getJSONArray("results")))
			counts.add(c.getInt("layerId") + ":" + c.getInt("count"));
		assertEquals(new TreeSet<String>(Arrays.asList(valves + ":1", pipes + ":4")), counts);
		// a JSON layer definition whose expression holds a comma
		JSONObject defined = get("identify?geometryType=esriGeometryEnvelope&geometry=" + encode("5,-1,25,1") + "&layers=all:" + pipes
				+ "&returnCountOnly=true&layerDefs=" + encode("{\"" + pipes + "\":\"gid in (" + net.p2 + "," + net.p3 + ")\"}"));
		// The definition narrows the four pipes in the envelope to p2 and p3, so the count is 2.
		assertEquals(2, defined.getJSONArray("results").getJSONObject(0).getInt("count"));
	}

	@Test
	void analyses() throws Exception {
		// The accident reply for p3 carries separate valves and users result lists, expected to
		// hold v1, and u1 and u2; the valve area of v2 reaches u1 alone.
		JSONObject burst = get("accident?layerId=" + pipes + "&objectId=" + net.p3);
		assertEquals(of(valves, net.v1), found(burst.getJSONObject("valves").getJSONArray("results")));
		assertEquals(of(users, net.u1, net.u2), found(burst.getJSONObject("users").getJSONArray("results")));
		JSONObject area = get("valveArea?layerId=" + valves + "&objectId=" + net.v2);
		assertEquals(of(users, net.u1), found(area.getJSONObject("users").getJSONArray("results")));

		// A vertical cut at x=25 from y -5 to 5; its first crossing reports x 25, depth 1.5 and
		// material PE.
		JSONObject cut = get("transect?x0=25&y0=-5&x1=25&y1=5").getJSONArray("results").getJSONObject(0);
		assertEquals(Arrays.asList(25.0, 1.5, "PE"), Arrays.asList(cut.getDouble("x"), cut.getDouble("depth"), cut.getString("material")));

		List<String> section = new ArrayList<String>();
		// The section from source s to user u2 lists its pipes in path order with their lengths:
		// p1, p2, p5 and p6, each 10.0.
		for (JSONObject s : list(get("section?startLayerId=" + net.layer(net.source) + "&startObjectId=" + net.s + "&endLayerId=" + users
				+ "&endObjectId=" + net.u2).getJSONArray("results")))
			section.add(s.getLong("gid") + ":" + s.getDouble("len"));
		assertEquals(Arrays.asList(net.p1 + ":10.0", net.p2 + ":10.0", net.p5 + ":10.0", net.p6 + ":10.0"), section);

		// Tracking from p3 with track_or_focus=1 within distance 12 is expected to reach five
		// pipes, three valves, the junction and both users.
		TreeSet<String> near = of(pipes, net.p2, net.p3, net.p4, net.p5, net.p6);
		near.addAll(of(valves, net.v1, net.v2, net.v3));
		near.addAll(of(junctions, net.j));
		near.addAll(of(users, net.u1, net.u2));
		assertEquals(near, found(get("tracking?layerId=" + pipes + "&oid=" + net.p3 + "&track_or_focus=1&distance=12").getJSONArray("results")));

		// V3 lies in the box of V1
		List<String> clusters = new ArrayList<String>();
		// Valves within disLimit 11 are grouped by caliber; each group is reported by one gid with
		// its count num, so v1 stands for two valves and v2 for one.
		for (JSONObject c : list(get("polymerizationAnalysis?layerId=" + valves + "&disLimit=11&groupField=caliber&geometry="
				+ encode("{xmin:-1,ymin:-1,xmax:41,ymax:21}")).getJSONArray("results")))
			clusters.add(c.getLong("gid") + ":" + c.getInt("num"));
		assertEquals(Arrays.asList(net.v1 + ":2", net.v2 + ":1"), clusters);
	}

	@Test
	void pointAddedOnALineIsMovedAndDeleted() throws Exception {
		// The new valve at (105,100) is the midpoint of q1. Both add results must succeed, and the
		// first gives the new valve's gid n.
		JSONArray added = post("addPointOnLine", "pointLayerId", valves, "pointFeatureStr", "{geometry:{x:105,y:100},attributes:{code:'N',caliber:80}}",
				"lineLayerId", pipes, "lineId", q1).getJSONArray("addResults");
		assertTrue(added.getJSONObject(0).getBoolean("success") && added.getJSONObject(1).getBoolean("success"), added.toString());
		long n = added.getJSONObject(0).getLong("objectId");
		// Matches every pipe that starts at q1a or ends at q1b. After the add, ordered by gid, the
		// first ends at q1b and the second at n, so q1 is now two pieces meeting at the valve.
		String ends = pipes + "/query?where=" + encode("stnod=" + q1a + " or ednod=" + q1b) + "&outFields=stnod,ednod&orderByFields=gid";
		assertEquals(Arrays.asList("" + q1b, "" + n), values(get(ends), "ednod"));

		// The valve is moved 3 units off the line, to (105,103), and its stored geometry is read
		// back to check y.
		assertTrue(post("move", "geoMetry", "{x:105,y:103}", "layerId", valves, "objectId", n, "pointDirection", 1).getBoolean("success"));
		JSONObject moved = get(valves + "/query?where=gid=" + n + "&returnGeometry=true").getJSONArray("features").getJSONObject(0);
		assertEquals(103.0, moved.getJSONObject("geometry").getDouble("y"));
		// no attribute to change
		assertTrue(post("updateAtt", "strAttributes", "{}", "layerId", valves, "objectId", n).getBoolean("success"));

		// Deleting n with pointDeleteMode 0 must leave a single pipe matching the ends query,
		// ending at q1b as before the add.
		JSONObject deleted = post("delete", "layerId", valves, "objectIds", n, "pointDeleteMode", 0);
		assertTrue(deleted.getJSONArray("deleteResults").getJSONObject(0).getBoolean("success"), deleted.toString());
		assertEquals(Arrays.asList("" + q1b), values(get(ends), "ednod"));
	}

	@Test
	void lineMadeOldIsUndone() throws Exception {
		// Making q2 old takes it out of the normal query: queryOld finds it by gid, while query
		// counts 0.
		assertTrue(post("makeFeature2Old", "layerId", pipes, "gids", q2).getBoolean("success"));
		assertEquals("[" + q2 + "]", get(pipes + "/queryOld?where=gid=" + q2 + "&returnIdsOnly=true").getJSONArray("objectIds").toString());
		assertEquals(0, get(pipes + "/query?where=gid=" + q2 + "&returnCountOnly=true").getInt("count"));
		// After the undo, queryOld has no feature for q2, and the pipe is found again by its start
		// y of 120, where q2 was drawn, with material PE.
		assertTrue(post("oldFeatureUndo", "layerId", pipes, "gids", q2).getBoolean("success"));
		assertEquals(0, get(pipes + "/queryOld?where=gid=" + q2 + "&outFields=gid").getJSONArray("features").length());
		assertEquals(Arrays.asList("PE"), values(get(pipes + "/query?where=" + encode("ST_Y(ST_StartPoint(geom))=120") + "&outFields=material"), "material"));
	}

	/**
	 * a file of a valve stored in MongoDB (type 4) or as a file of the work folder (type 2), listed
	 * with its address (/mongodb/ or the output route), fetched there and deleted
	 */
	@ParameterizedTest
	@CsvSource({ "4, /mongodb/", "2, /net/output/" })
	void attachmentInMongoDBOrFile(int type, String address) throws Exception {
		// The multipart body is built by hand with CRLF line ends: a text part
		// enumAttachmentDbType holding the row's type, then a file part valve.txt holding "valve
		// V1", closed by the boundary followed by "--".
		String boundary = "zbnr-boundary";
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"enumAttachmentDbType\"\r\n\r\n" + type + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"valve.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "valve V1\r\n--" + boundary + "--\r\n";
		// Attachment routes hang below layer and feature: valves, then v1.
		String path = netBase + valves + "/" + net.v1 + "/";
		JSONObject added = new JSONObject(new String(send(HttpRequest.newBuilder(URI.create(base + path + "addAttachment"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body))).body(), StandardCharsets.UTF_8));
		assertTrue(added.getJSONObject("addAttachmentResult").getBoolean("success"), added.toString());

		JSONObject info = get(valves + "/" + net.v1 + "/attachments").getJSONArray("attachmentInfos").getJSONObject(0);
		assertEquals("valve.txt", info.getString("name"));
		// virurl is where the stored file is served; it must lie under /mongodb/ for type 4 and
		// under the service's output route for type 2, as the CSV rows give.
		String url = info.getString("virurl");
		assertTrue(url.startsWith(base + address), url);
		HttpResponse<byte[]> file = send(HttpRequest.newBuilder(URI.create(url)));
		assertEquals("valve V1", new String(file.body(), StandardCharsets.UTF_8));
		// The Content-Type header is checked for the MongoDB row alone.
		if (type == 4)
			assertEquals("text/plain", file.headers().firstValue("Content-Type").get());

		// Deleting by the listed id must succeed and leave v1 with no attachments, so the next row
		// starts empty.
		JSONObject deleted = post(valves + "/" + net.v1 + "/deleteAttachments", "attachmentIds", info.getInt("id"));
		assertTrue(deleted.getJSONArray("deleteAttachmentResults").getJSONObject(0).getBoolean("success"), deleted.toString());
		assertEquals(0, get(valves + "/" + net.v1 + "/attachments").getJSONArray("attachmentInfos").length());
	}

	@Test
	void tableQueryEditsAndReplacement() throws Exception {
		// Rows are ordered by name; each call appends its encoded where clause.
		String query = "table/" + TAB + "/query?outFields=name,amount&orderByFields=name&where=";
		// Of ab=2, cd=3 and ef=5, only cd and ef have an amount above 2.
		assertEquals(Arrays.asList("cd", "ef"), values(get(query + encode("amount > 2")), "name"));
		JSONObject added = post("table/" + TAB + "/applyEdits", "adds", "[{attributes:{name:'gh',amount:7}}]");
		assertTrue(added.getJSONArray("addResults").getJSONObject(0).getBoolean("success"), added.toString());
		// Sets amount to 9 where amount < 4: ab's 2 and cd's 3 become 9, while ef's 5 and the
		// added gh's 7 stay, so by name the amounts read 9, 9, 5, 7.
		assertTrue(post("table/" + TAB + "/replaceAtt", "where", "amount < 4", "attnames", "amount", "attvalue", "9").getBoolean("success"));
		assertEquals(Arrays.asList("9", "9", "5", "7"), values(get(query + encode("1=1")), "amount"));
		// object ids are numbers: a name in their place is refused before any SQL is built
		assertEquals("invalid objectIds: cd", get(query + "&objectIds=cd").getJSONObject("error").getString("message"));
	}

	@Test
	void checkFindsTheLonePoint() throws Exception {
		// The single-point check over the net must find exactly one feature: the junction lone at
		// (100,50), reported with its gid and the junction's dno.
		JSONArray lonely = get("check/errorCheckSinglePoint?netName=" + net.name).getJSONArray("results");
		assertEquals(1, lonely.length(), lonely.toString());
		assertEquals(Arrays.asList(lone, net.junction), Arrays.asList(lonely.getJSONObject(0).getLong("objectId"), lonely.getJSONObject(0).getInt("dno")));
	}
}
