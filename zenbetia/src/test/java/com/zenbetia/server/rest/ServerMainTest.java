package com.zenbetia.server.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.map.DocTypes;
import com.zenbetia.map.MapConfig;
import com.zenbetia.stubs.gisserver.GisServerStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start against a home made from the sample home: an ArcGIS stand-in map, a MapGIS map on the
 * stand-in GIS server, a .umap on PostGIS, a tile cache, and a water net like the sample's (as net
 * "zbrest", made through the catalogue) in PostgreSQL; each route family called over HTTP.
 */
class ServerMainTest {

	/**
	 * A relative path, resolved by Paths.get against the working directory, so the tests must run
	 * where home/ exists.
	 */
	static final String SAMPLE = "home/";
	/**
	 * The net's name; its layer and table names, such as zbrest_valve and zbrest_nod, begin with
	 * it.
	 */
	static final String NET = "zbrest";

	@TempDir
	static java.nio.file.Path home;

	static IWorkspace ws;
	static Properties properties;
	static GisServerStandIn gis;
	static ServerMain main;
	static String base;
	static HttpClient http = HttpClient.newHttpClient();
	/** layer ids of the net's valves and pipes in the NetServer service */
	static int valves, pipes;

	@BeforeAll
	static void start() throws Exception {
		// Leftovers of this net name are dropped before the net is made again from the catalogue
		// definition.
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		ws.getMetaManager().init(true);
		// Definition entry 0 is used as the valve class and entry 1 as the pipe class.
		IFeatureClass valveClass = ws.getNetFeatureClass(NET, net.getNet().get(0).getDno());
		IFeatureClass pipeClass = ws.getNetFeatureClass(NET, net.getNet().get(1).getDno());
		// Valves at (10,10), (20,10) and (30,20) get calibers 100, 150 and 200. The gids from
		// append link the pipes: pipe 0 (PE) runs from valve 0 to valve 1, and pipe 1 (DI) from
		// valve 1 to valve 2.
		double[][] xy = { { 10, 10 }, { 20, 10 }, { 30, 20 } };
		long[] gids = new long[3];
		for (int i = 0; i < 3; i++) {
			Feature valve = valveClass.createFeature();
			valve.setValue("caliber", 100 + 50 * i);
			valve.setGeometry(new Point(xy[i][0], xy[i][1]));
			gids[i] = valveClass.append(valve);
		}
		for (int i = 0; i < 2; i++) {
			Feature pipe = pipeClass.createFeature();
			pipe.setValue("material", i == 0 ? "PE" : "DI");
			pipe.setValue("stnod", gids[i]);
			pipe.setValue("ednod", gids[i + 1]);
			pipe.setGeometry(PostgreWorkspaceTest.line(xy[i][0], xy[i][1], xy[i + 1][0], xy[i + 1][1]));
			pipeClass.append(pipe);
		}

		gis = new GisServerStandIn(0);
		gis.start();
		// Copies the ArcGIS map, the tile cache configuration and its single start tile, making
		// parent folders first.
		for (String f : new String[] { "maps/city.mxd", "tiles/conf.cdi", "tiles/conf.xml", "tiles/_alllayers/L00/R00000000/C00000000.png" }) {
			Files.createDirectories(home.resolve(f).getParent());
			Files.copy(Paths.get(SAMPLE, f), home.resolve(f));
		}
		// The .umap connection is pointed at the test database: port and name, user and host, and
		// the password after %3D, the URL-encoded '='. sample also renames water to zbrest.
		Files.write(home.resolve("maps/city.umap"), sample("maps/city.umap").replace("5432/zenbetia#", TestDb.PG_PORT + "/" + TestDb.NAME + "#")
				.replace("zenbetia@127.0.0.1", TestDb.USER + "@" + TestDb.HOST).replace("%3Dzenbetia", "%3D" + TestDb.PASSWORD).getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/Map.Config"), ("<MapConfig>"
				+ "<MapItem><name>city</name><mapdoc>maps/city.mxd</mapdoc><minInstance>1</minInstance><maxInstance>2</maxInstance></MapItem>"
				+ "<MapItem><name>gis</name><mapdoc>maps/gis.mpj</mapdoc><addr>127.0.0.1</addr><port>" + gis.getPort() + "</port></MapItem>"
				+ "<MapItem><name>open</name><mapdoc>maps/city.umap</mapdoc></MapItem>"
				+ "<MapItem><name>tiles</name><mapdoc>tiles/conf.cdi</mapdoc></MapItem>"
				+ "<MapItem><name>net</name><mapdoc></mapdoc><dsnlogpsw>postgresql:" + TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME
				+ ":" + TestDb.USER + ":" + TestDb.PASSWORD + "</dsnlogpsw></MapItem>"
				+ "<MapItem><name>off</name><mapdoc>maps/none.mxd</mapdoc><enable>false</enable></MapItem></MapConfig>").getBytes(StandardCharsets.UTF_8));

		int port;
		// A free port is found by binding port 0 and releasing it for the server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the start sets settings of the program: given back afterwards
		properties = (Properties) System.getProperties().clone();
		main = new ServerMain();
		main.start(home.toString(), port);
		base = "http://127.0.0.1:" + port;
		// The net service description lists layers by name and id; the valve and pipe ids are
		// picked by the names zbrest_valve and zbrest_pipe.
		for (JSONObject layer : list(get("/rest/services/NetServer/net?f=json").getJSONArray("layers"))) {
			if (layer.getString("name").equals("zbrest_valve"))
				valves = layer.getInt("id");
			if (layer.getString("name").equals("zbrest_pipe"))
				pipes = layer.getInt("id");
		}
	}

	@AfterAll
	static void stop() throws Exception {
		main.stop();
		System.setProperties(properties);
		gis.close();
		// The features added in start sit in the tables named NET plus _nod and _lin; these are
		// emptied before the net itself is deleted.
		for (String t : new String[] { "_nod", "_lin" })
			ws.getDb().executeSqlNoQuery("delete from " + NET + t);
		ws.getMetaManager().deleteANet(NET);
	}

	/** a file of the sample home, its water net tables renamed to the test's net */
	static String sample(String file) throws Exception {
		// Every "water" in the file becomes "zbrest", so the sample's net tables point at the
		// test's net.
		return new String(Files.readAllBytes(Paths.get(SAMPLE, file)), StandardCharsets.UTF_8).replace("water", NET);
	}

	static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static String text(String path) throws Exception {
		// Raw text of a reply, for HTML pages, JSONP and downloaded files that are not parsed as
		// JSON.
		return new String(send(HttpRequest.newBuilder(URI.create(base + path))).body(), StandardCharsets.UTF_8);
	}

	static JSONObject get(String path) throws Exception {
		return new JSONObject(text(path));
	}

	static JSONObject post(String path, String form) throws Exception {
		// The form is sent exactly as given, so callers encode values themselves.
		return new JSONObject(new String(send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))).body(), StandardCharsets.UTF_8));
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			r.add(a.getJSONObject(i));
		return r;
	}

	/** the values of one attribute over a reply's results or features */
	static List<String> values(JSONArray results, String attribute) throws Exception {
		// Reads attributes.attribute from each entry, for identify and find results and query
		// features alike; numbers come back as text.
		List<String> r = new ArrayList<String>();
		for (JSONObject o : list(results))
			r.add(o.getJSONObject("attributes").getString(attribute));
		return r;
	}

	/** a document path is kept as written (file names are case-sensitive); its kind comes from the suffix in any case */
	@Test
	void configKeepsTheCaseOfDocumentPaths(@TempDir java.nio.file.Path other) throws Exception {
		Files.createDirectories(other.resolve("conf"));
		Files.write(other.resolve("conf/Map.Config"), "<MapConfig><MapItem><name>open</name><mapdoc>Maps/City.UMAP</mapdoc></MapItem></MapConfig>"
				.getBytes(StandardCharsets.UTF_8));
		MapConfig config = new MapConfig();
		// The home is given with a trailing separator, and read must report success.
		config.setHome(other + File.separator);
		assertTrue(config.read());
		assertEquals("Maps/City.UMAP", config.getAt(0).mapdoc);
		assertEquals(DocTypes.DOC_UMAP, config.getAt(0).docType);
	}

	@Test
	void directoryAndServiceDescriptions() throws Exception {
		// Services are listed in Map.Config order without the disabled item off; net is typed
		// NetServer and the rest MapServer.
		JSONArray services = get("/rest/services?f=json").getJSONArray("services");
		assertEquals("[{\"name\":\"city\",\"type\":\"MapServer\"},{\"name\":\"gis\",\"type\":\"MapServer\"},{\"name\":\"open\",\"type\":\"MapServer\"},"
				+ "{\"name\":\"tiles\",\"type\":\"MapServer\"},{\"name\":\"net\",\"type\":\"NetServer\"}]", services.toString());
		// Without f=json the directory is served as HTML with links.
		assertTrue(text("/rest/services").contains("<a href='/rest/services/NetServer/net'>"));

		JSONObject city = get("/rest/services/city/MapServer?f=json");
		assertEquals("City", city.getString("mapName"));
		assertEquals("Pipes", city.getJSONArray("layers").getJSONObject(1).getString("name"));
		assertEquals(30.0, city.getJSONObject("fullExtent").getDouble("xmax"));
		// enums are written as their REST words
		assertEquals("esriMeters", city.getString("Units"));
		assertTrue(text("/rest/services/city/MapServer").contains("<a href='/rest/services/NetServer/city/0'>Valves</a>"));
		assertEquals("gis", get("/rest/services/gis/MapServer?f=json").getString("mapName"));
		assertEquals("valves", get("/rest/services/open/MapServer?f=json").getJSONArray("layers").getJSONObject(0).getString("name"));
		JSONObject tiles = get("/rest/services/tiles/MapServer?f=json");
		assertEquals(3779.52, tiles.getJSONObject("tileInfo").getJSONArray("lods").getJSONObject(0).getDouble("scale"));
		assertTrue(text("/rest/services/tiles/MapServer").contains("/rest/services/tiles/MapServer/tile/0/0/0'>Start Tile</a>"));
		// The lookup in start must have found two different ids.
		assertTrue(valves != pipes);
		// the disabled item is not served
		assertEquals("No map service off", get("/rest/services/off/MapServer?f=json").getJSONObject("error").getString("message"));
	}

	@Test
	void layers() throws Exception {
		JSONObject valve = get("/rest/services/city/MapServer/0");
		assertEquals("Valves", valve.getString("name"));
		assertEquals("caliber", valve.getJSONArray("fields").getJSONObject(2).getString("name"));
		assertEquals("esriGeometryPoint", valve.getString("geometryType"));
		assertEquals("esriFieldTypeOID", valve.getJSONArray("fields").getJSONObject(0).getString("type"));
		assertEquals("esriSMSCircle", valve.getJSONObject("drawingInfo").getJSONObject("featureRenderer").getJSONObject("symbol").getString("style"));
		// Net layers are addressed by the id found in start; the pipe layer's description is
		// zbrest_pipe.
		JSONObject pipe = get("/rest/services/NetServer/net/" + pipes);
		assertEquals("zbrest_pipe", pipe.getString("description"));
		assertTrue(pipe.getJSONArray("fields").toString().contains("\"name\":\"material\""));
		JSONObject open = get("/rest/services/open/MapServer/0");
		assertEquals("valves", open.getString("name"));
		assertEquals("esriGeometryPoint", open.getString("geometryType"));
	}

	@Test
	void identify() throws Exception {
		// A point at (30,20), where the third valve lies, with the 40 × 30 map extent on 400 × 300
		// pixels; the first two results are V3 and pipe DI.
		JSONArray city = get("/rest/services/city/MapServer/identify?geometry=30,20&geometryType=esriGeometryPoint&tolerance=2"
				+ "&mapExtent=0,0,40,30&imageDisplay=400,300,96&layers=all").getJSONArray("results");
		assertEquals("[V3, DI]", List.of(city.getJSONObject(0).getString("value"), city.getJSONObject(1).getString("value")).toString());
		// The net service is asked for the valve and pipe layers. Results are split by layerName:
		// the _nod entries give caliber 200, the third valve at (30,20), and the _lin entries give
		// the DI pipe ending there.
		JSONArray net = get("/rest/services/NetServer/net/identify?geometry=30,20&geometryType=esriGeometryPoint&tolerance=1&layers=all:"
				+ valves + "," + pipes).getJSONArray("results");
		assertEquals(List.of("200"), values(new JSONArray(list(net).stream().filter(r -> r.optString("layerName").equals("zbrest_nod")).toList()), "caliber"));
		assertEquals(List.of("DI"), values(new JSONArray(list(net).stream().filter(r -> r.optString("layerName").equals("zbrest_lin")).toList()), "material"));
		assertEquals(0, get("/rest/services/gis/MapServer/identify?geometry=1,1&layers=all").getJSONArray("results").length());
	}

	@Test
	void find() throws Exception {
		assertEquals(List.of("V2"), values(get("/rest/services/city/MapServer/find?searchText=V2&searchFields=name&layers=0").getJSONArray("results"), "name"));
		// searchText D matches material DI but not PE.
		assertEquals(List.of("DI"), values(get("/rest/services/NetServer/net/find?searchText=D&searchFields=material&layers=" + pipes).getJSONArray("results"), "material"));
	}

	@Test
	void query() throws Exception {
		// The envelope 15..35 by 5..25 holds V2 and V3 of the city map.
		assertEquals(List.of("V2", "V3"), values(get("/rest/services/city/MapServer/0/query?geometry=15,5,35,25&geometryType=esriGeometryEnvelope&outFields=name").getJSONArray("features"), "name"));
		// %3E is '>': calibers 150 and 200 belong to the second and third appended valves, whose
		// ids are 2 and 3.
		assertEquals("[2,3]", get("/rest/services/NetServer/net/" + valves + "/query?where=caliber%3E100&returnIdsOnly=true").getJSONArray("objectIds").toString());
		assertEquals(2, get("/rest/services/NetServer/net/" + pipes + "/query?where=1=1&outFields=*&returnCountOnly=true").getInt("count"));
		// A callback parameter wraps the JSON in cb( … ).
		assertTrue(text("/rest/services/city/MapServer/0/query?where=1=1&returnIdsOnly=true&callback=cb").startsWith("cb({\"objectIdFieldName\""));
		// A non-numeric pagesize comes back as an error reply, and the request text is written to
		// logs/server.log under the home.
		JSONObject error = get("/rest/services/NetServer/net/" + valves + "/query?where=1=1&pagesize=ten").getJSONObject("error");
		assertEquals("Invalid parameter pagesize: ten", error.getString("message"));
		assertTrue(Files.readString(home.resolve("logs/server.log")).contains("pagesize=ten"));
	}

	@Test
	void exportImageFilesAndPrint() throws Exception {
		// With f=json the reply describes the image and gives an href under /city/output/;
		// fetching it returns a PNG of the requested 100 × 80.
		JSONObject json = get("/rest/services/city/MapServer/export?bbox=0,0,40,30&size=100,80&format=png&f=json");
		assertEquals(100, json.getInt("width"));
		String href = json.getString("href");
		assertTrue(href.startsWith(base + "/city/output/"), href);
		byte[] file = send(HttpRequest.newBuilder(URI.create(href))).body();
		assertEquals(80, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file)).getHeight());
		// With f=image the PNG bytes come back directly, with Content-Type image/png.
		HttpResponse<byte[]> image = send(HttpRequest.newBuilder(URI.create(base + "/rest/services/city/MapServer/export?bbox=0,0,40,30&size=50,40&format=png&f=image")));
		assertEquals("image/png", image.headers().firstValue("Content-Type").get());
		assertEquals(50, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.body())).getWidth());

		// the OpenGIS image and the tile mosaic are written to the service's output folder, and the href serves them
		for (String service : new String[] { "open", "tiles" }) {
			href = get("/rest/services/" + service + "/MapServer/export?bbox=0,0,40,30&size=70,60&dpi=96&format=png&f=json").getString("href");
			assertTrue(href.startsWith(base + "/" + service + "/output/"), href);
			assertEquals(60, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(send(HttpRequest.newBuilder(URI.create(href))).body())).getHeight());
		}
		image = send(HttpRequest.newBuilder(URI.create(base + "/rest/services/tiles/MapServer/export?bbox=0,0,40,30&size=50,40&format=png&f=image")));
		assertEquals(40, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.body())).getHeight());
		// files below output are served (the CAD symbol database of exportData)
		Files.createDirectories(home.resolve("work/city/output/exportcad/d1"));
		// The file is written under work/city/output and fetched at /city/output, so that route
		// serves the service's output folder under work.
		Files.write(home.resolve("work/city/output/exportcad/d1/sym.db"), "symbols".getBytes(StandardCharsets.UTF_8));
		assertEquals("symbols", text("/city/output/exportcad/d1/sym.db"));
		// MapGIS print: the stand-in GIS server writes no file
		assertEquals("No file printed", get("/rest/services/gis/MapServer/print?templateName=a4&format=png&paperSize=A4&extent=0,0,40,30&dpi=96&attvalue=%5B%5D")
				.getJSONObject("error").getString("message"));
	}

	@Test
	void tile() throws Exception {
		// Level 0, row 0, column 0 is served byte for byte from the copied cache file; a tile with
		// no file gives the error No image.
		HttpResponse<byte[]> tile = send(HttpRequest.newBuilder(URI.create(base + "/rest/services/tiles/MapServer/tile/0/0/0")));
		assertEquals("image/png", tile.headers().firstValue("Content-Type").get());
		assertArrayEquals(Files.readAllBytes(home.resolve("tiles/_alllayers/L00/R00000000/C00000000.png")), tile.body());
		assertEquals("No image", get("/rest/services/tiles/MapServer/tile/0/5/5").getJSONObject("error").getString("message"));
	}

	/** an added feature is found afterwards: a pipe of the ArcGIS map, a valve of the .umap map (whose store starts empty) */
	@Test
	void applyEdits() throws Exception {
		// Adds a line from (50,50) to (60,60) with material PVC to layer 1 of city, then finds it
		// by material as OBJECTID 3.
		JSONObject r = post("/rest/services/city/MapServer/1/applyEdits",
				"adds=" + URLEncoder.encode("[{\"geometry\":{\"paths\":[[[50,50],[60,60]]]},\"attributes\":{\"material\":\"PVC\"}}]", StandardCharsets.UTF_8));
		assertTrue(r.getJSONArray("addResults").getJSONObject(0).getBoolean("success"), r.toString());
		JSONArray found = get("/rest/services/city/MapServer/find?searchText=PVC&searchFields=material&layers=1").getJSONArray("results");
		assertEquals(List.of("3"), values(found, "OBJECTID"));

		// Two valves go into the .umap layer; the query caliber > 250 picks 300 over 80, and
		// identify at (5,5) with tolerance 3 returns just the 80 valve.
		r = post("/rest/services/open/MapServer/0/applyEdits", "adds=" + URLEncoder.encode("[{\"geometry\":{\"x\":35,\"y\":25},\"attributes\":{\"caliber\":300}},"
				+ "{\"geometry\":{\"x\":5,\"y\":5},\"attributes\":{\"caliber\":80}}]", StandardCharsets.UTF_8));
		assertEquals(2, r.getJSONArray("addResults").length());
		assertEquals(List.of("300"), values(get("/rest/services/open/MapServer/0/query?where=caliber%3E250&outFields=caliber").getJSONArray("features"), "caliber"));
		assertEquals(List.of("80"), values(get("/rest/services/open/MapServer/identify?geometry=" + URLEncoder.encode("{\"x\":5,\"y\":5}", StandardCharsets.UTF_8)
				+ "&tolerance=3&mapExtent=0,0,40,30&imageDisplay=400,300,96&layers=all").getJSONArray("results"), "caliber"));
	}

	/** a file uploaded to a valve of the ArcGIS map, listed with its address, fetched there, and deleted */
	@Test
	void attachments() throws Exception {
		String boundary = "zbrest-boundary";
		// A remark part plus a file part photo.txt holding "valve photo", separated by CRLF.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"remark\"\r\n\r\nfront\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photo.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "valve photo\r\n--" + boundary + "--\r\n";
		JSONObject added = new JSONObject(new String(send(HttpRequest.newBuilder(URI.create(base + "/rest/services/city/MapServer/0/2/addAttachment"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body))).body(), StandardCharsets.UTF_8));
		assertTrue(added.getJSONObject("addAttachmentResult").getBoolean("success"), added.toString());

		JSONObject info = get("/rest/services/city/MapServer/0/2/attachments").getJSONArray("attachmentInfos").getJSONObject(0);
		assertEquals("photo.txt", info.getString("name"));
		assertEquals("text/plain", info.getString("contentType"));
		// The size is the 11 bytes of "valve photo".
		assertEquals(11, info.getInt("size"));
		assertEquals("valve photo", new String(send(HttpRequest.newBuilder(URI.create(info.getString("virurl")))).body(), StandardCharsets.UTF_8));
		// Feature 1 of the same layer lists none, so attachments belong to one feature.
		assertEquals(0, get("/rest/services/city/MapServer/0/1/attachments").getJSONArray("attachmentInfos").length());

		// attachmentIds takes the id from the listing; afterwards feature 2 has no attachments.
		JSONObject deleted = post("/rest/services/city/MapServer/0/2/deleteAttachments", "attachmentIds=" + info.getInt("id"));
		assertTrue(deleted.getJSONArray("deleteAttachmentResults").getJSONObject(0).getBoolean("success"), deleted.toString());
		assertEquals(0, get("/rest/services/city/MapServer/0/2/attachments").getJSONArray("attachmentInfos").length());
	}
}
