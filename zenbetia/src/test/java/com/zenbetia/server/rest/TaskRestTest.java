/*
 * Runs the server's data exchange, task, field data and report routes end to end over real HTTP.
 * start() builds two nets on PostgreSQL, seeds two valves and a steel pipe, writes a home
 * directory with a map config and the sample report, and starts ServerMain on a free port. Each
 * test then calls routes under base through the send/get/post/upload helpers and checks the JSON
 * or binary replies against the seeded values. All tests share the workspace, base URL and device
 * numbers held in static fields. stop() shuts the server down, restores the system properties and
 * deletes the nets.
 */
package com.zenbetia.server.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.map.imports.data.gallery.ImportExcelDataTest;
import com.zenbetia.task.TaskManagerTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The routes of data exchange, tasks, field data and reports over HTTP on the start, against a home
 * made here with one pipe-network service on PostgreSQL: a net (two valves and a steel pipe near 1000,1000,
 * and the features of a field session), a tunnel net, plan tables, and the sample report.
 */
class TaskRestTest {

	/**
	 * Both names are table prefixes: dropLeftovers clears earlier runs by them, and stop() and the
	 * SQL checks address their _nod, _lin and _net tables.
	 */
	static final String NET = "zbtr_net", TUNNEL = "zbtr_tunnel";

	/** a relative home (under target/), as the README's start gives one */
	static java.nio.file.Path home;

	/**
	 * Opened once in start(). It is used for setup, for teardown and for the tests that read the
	 * database directly instead of going through HTTP.
	 */
	static IWorkspace ws;
	/**
	 * A copy of the system properties taken before the server starts. stop() puts it back, so
	 * properties set while the server runs do not reach later test classes.
	 */
	static Properties properties;
	static ServerMain main;
	/**
	 * The trailing "net" must match the MapItem name written into conf/Map.Config, or no route
	 * would resolve.
	 */
	static String base;
	/**
	 * Taken from the first and second entries of the net metadata. Setup and the tests use the
	 * first as the valve layer and the second as the pipe layer.
	 */
	static int valveDno, pipeDno;
	static HttpClient http = HttpClient.newHttpClient();

	/**
	 * Order matters here. Old tables are dropped, the metadata is reloaded, the nets are created,
	 * and the metadata is reloaded again so getNetFeatureClass sees the new nets. The server
	 * starts last, after the features and home files exist.
	 */
	@BeforeAll
	static void start() throws Exception {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET, TUNNEL);
		// The task tables are dropped with cascade and their geometry_columns row is removed, so
		// each run starts with no tasks.
		for (String t : new String[] { "task", "taskflow", "taskscrutiny" })
			ws.getDb().executeSqlNoQuery("drop table if exists " + t + " cascade");
		ws.getDb().executeSqlNoQuery("delete from geometry_columns where f_table_name = 'task'");
		ws.getMetaManager().init(true);
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		ws.getMetaManager().createANet(ImportExcelDataTest.tunnel(TUNNEL), PostgreWorkspaceTest.geo(TUNNEL, 0));
		ws.getMetaManager().init(true);
		valveDno = net.getNet().get(0).getDno();
		pipeDno = net.getNet().get(1).getDno();
		IFeatureClass valves = ws.getNetFeatureClass(NET, valveDno);
		long[] gids = new long[2];
		// Two valves are placed at x 1000 and 1010 with calibers 510 and 520. The export test's
		// box 990..1020 holds both, and its filter caliber>515 keeps only 520.
		for (int i = 0; i < 2; i++) {
			Feature valve = valves.createFeature();
			valve.setValue("caliber", 510 + 10 * i);
			valve.setGeometry(new Point(1000 + 10 * i, 1000));
			gids[i] = valves.append(valve);
		}
		Feature pipe = ws.getNetFeatureClass(NET, pipeDno).createFeature();
		pipe.setValue("material", "ST");
		// The pipe's start and end nodes are the two valve gids, and its line runs between the
		// same two points.
		pipe.setValue("stnod", gids[0]);
		pipe.setValue("ednod", gids[1]);
		pipe.setGeometry(PostgreWorkspaceTest.line(1000, 1000, 1010, 1000));
		ws.getNetFeatureClass(NET, pipeDno).append(pipe);

		// The home directory is relative, under target/, and the server is handed its relative
		// path.
		home = Files.createTempDirectory(Paths.get("target"), "home");
		// The connection string is colon-separated: database type, host, port, database name,
		// user, password.
		String dsn = "postgresql:" + TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME + ":" + TestDb.USER + ":" + TestDb.PASSWORD;
		Files.createDirectories(home.resolve("conf"));
		// Writes a single MapItem with an empty map document, pointing the server at the test
		// database.
		Files.write(home.resolve("conf/Map.Config"), ("<MapConfig><MapItem><name>net</name><mapdoc></mapdoc><dsnlogpsw>" + dsn
				+ "</dsnlogpsw></MapItem></MapConfig>").getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(home.resolve("reports"));
		Files.copy(Paths.get("home/reports/pipes.xls"), home.resolve("reports/pipes.xls"));
		// Every occurrence of "water" in the report config becomes NET, and the sample connection
		// string becomes the test one, so the sample report reads the seeded pipe.
		Files.write(home.resolve("reports/pipesConfig.xml"), new String(Files.readAllBytes(Paths.get("home/reports/pipesConfig.xml")),
				StandardCharsets.UTF_8).replace("postgresql:127.0.0.1:5432:zenbetia:zenbetia:zenbetia", dsn).replace("water", NET)
				.getBytes(StandardCharsets.UTF_8));

		int port;
		// Binding to port 0 makes the system choose a free port. The socket is closed before
		// ServerMain binds that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		properties = (Properties) System.getProperties().clone();
		main = new ServerMain();
		main.start(home.toString(), port);
		base = "http://127.0.0.1:" + port + "/rest/services/NetServer/net";
	}

	/**
	 * Rows of the three tables of each net are deleted before deleteANet removes the nets.
	 */
	@AfterAll
	static void stop() throws Exception {
		main.stop();
		System.setProperties(properties);
		for (String t : new String[] { "_nod", "_lin", "_net" }) {
			ws.getDb().executeSqlNoQuery("delete from " + NET + t);
			ws.getDb().executeSqlNoQuery("delete from " + TUNNEL + t);
		}
		ws.getMetaManager().deleteANet(NET);
		ws.getMetaManager().deleteANet(TUNNEL);
	}

	/**
	 * Fails the test on any non-200 status, using the response body as the failure message.
	 * Otherwise it returns the raw bytes for JSON parsing or for reading files.
	 */
	static byte[] send(HttpRequest.Builder request) throws Exception {
		HttpResponse<byte[]> r = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, r.statusCode(), new String(r.body(), StandardCharsets.UTF_8));
		return r.body();
	}

	static byte[] bytes(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)));
	}

	static JSONObject get(String path) throws Exception {
		return new JSONObject(new String(bytes(path), StandardCharsets.UTF_8));
	}

	/**
	 * Sends the form string unchanged, so the caller must URL-encode values, as the replay test
	 * does with the SQLURL.
	 */
	static JSONObject post(String path, String form) throws Exception {
		return new JSONObject(new String(send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))), StandardCharsets.UTF_8));
	}

	/** a multipart form: name=value fields, and the file as part fileField */
	static JSONObject upload(String path, String fileField, File file, String... fields) throws Exception {
		// Each field is split at its first '=', so a value may itself contain '='. A field with no
		// '=' fails on nv[1]. The fields are written before the file part, and the closing
		// delimiter ends the body.
		String boundary = "zbtr-boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String field : fields) {
			String[] nv = field.split("=", 2);
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nv[0] + "\"\r\n\r\n" + nv[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(Files.readAllBytes(file.toPath()));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))), StandardCharsets.UTF_8));
	}

	/**
	 * Reads one string field from every row, in row order; for example, STATE gives ["0","1"] for
	 * the flow below.
	 */
	static List<String> column(JSONArray rows, String name) throws Exception {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++)
			r.add(rows.getJSONObject(i).getString(name));
		return r;
	}

	@Test
	void taskIsCreatedDispatchedAndItsFlowRead() throws Exception {
		// In the geom form field, '+' decodes to a space between x and y and commas separate the
		// points, giving a closed 10 by 10 square that matches the given bounds.
		JSONObject created = post("/tasks/insert", "creator=5&taskName=zbtr_a&classfy=1&geom=0+0,0+10,10+10,10+0,0+0&xmin=0&xmax=10&ymin=0&ymax=10"
				+ "&taskDes=d&addr=A&isCheck=true").getJSONObject("rnt");
		assertTrue(created.getBoolean("isSuccess"), created.toString());
		String id = created.getString("id");
		assertTrue(post("/tasks/dispatch", "taskids=" + id + "&assignid=7").getJSONObject("rnt").getBoolean("isSuccess"));
		// The flow holds one row per step: creation with state 0 and assigner 0, then dispatch
		// with state 1 and assignee 7.
		JSONArray flow = get("/tasks/" + id + "/flow").getJSONArray("rows");
		assertEquals(List.of("0", "1"), column(flow, "STATE"));
		assertEquals(List.of("0", "7"), column(flow, "ASSIGNER"));
	}

	/** a session uploaded as a new task, found by the task query, read and checked, and replayed into the net */
	@Test
	void fieldSessionIsUploadedReadBackAndReplayed(@TempDir File dir) throws Exception {
		// Builds a field session of kind "new" from the net's current features, using the shared
		// helper.
		File session = TaskManagerTest.session(dir, "new", NET, valveDno, pipeDno, TaskManagerTest.netFeatures(ws, NET, valveDno, pipeDno));
		JSONObject uploaded = upload("/tasks/uploadNew", "dbdata", session, "name=zbtr_field", "des=d", "addr=B", "userId=7",
				"range=0,0,50,50", "classail=1").getJSONObject("rnt");
		assertTrue(uploaded.getBoolean("isSuccess"), uploaded.toString());
		String id = uploaded.getString("taskId");

		// The first result is the valve layer, with its name joined by '&'. Its editflag column
		// lists the edit kind of each of its four rows.
		JSONObject valves = get("/tasks/" + id + "/netData").getJSONArray("results").getJSONObject(0);
		assertEquals(NET + "&ZBTK&valve&" + valveDno + "&1", valves.getString("name"));
		assertEquals(List.of("1", "1", "3", "2"), column(valves.getJSONArray("rows"), "editflag"));
		JSONArray topo = get("/tasks/" + id + "/topologyCheck?netName=" + NET).getJSONArray("rows");
		assertEquals(List.of("3"), column(topo, "gid"));

		// The uploaded task is found by class 1, state 4, assignee 7 and address B. Its SQLURL is
		// passed URL-encoded as gdbPath to the replay route, which reports seven successes and no
		// failures.
		String sqlurl = get("/tasks?classify=1&states=4&assignIds=7&addr=B").getJSONArray("rows").getJSONObject(0).getString("SQLURL");
		JSONObject replayed = post("/tasks/reply", "gdbPath=" + java.net.URLEncoder.encode(sqlurl, StandardCharsets.UTF_8));
		assertEquals(7, replayed.getJSONArray("m_succInfo").length());
		assertEquals(0, replayed.getJSONArray("m_failInfo").length());
	}

	/** a scheme approved with its reviewed database, its nets and devices read, audited and sent back */
	@Test
	void planIsApprovedReadAuditedAndSentBack(@TempDir File dir) throws Exception {
		// PlanInfo and AuditResult are recreated on each run with one plan in state 1. Its id is
		// read back through max(gid) to build the plan routes.
		ws.getDb().executeSqlNoQuery("drop table if exists PlanInfo");
		ws.getDb().executeSqlNoQuery("drop table if exists AuditResult");
		ws.getDb().executeSqlNoQuery("create table PlanInfo(gid serial, name varchar(50), state integer, sqlurl varchar(500))");
		ws.getDb().executeSqlNoQuery("create table AuditResult(gid serial, planid integer, netname varchar(50), dno integer, objectid integer, message varchar(500))");
		ws.getDb().executeSqlNoQuery("insert into PlanInfo(name,state,sqlurl) values('p',1,'')");
		String plan = "/plans/" + ws.getDb().executeSql("select max(gid) from PlanInfo").getRows().get(0).getString(0);
		File reviewed = TaskManagerTest.session(dir, "x", NET, valveDno, pipeDno, new long[] { 1, 2, 3 });
		assertEquals("true", upload(plan + "/approve", "dbdata", reviewed).getString("isSuccess"));
		// The nets route joins the valve layer's name with '_' where netData uses '&'.
		assertEquals(NET + "_ZBTK_valve_" + valveDno + "_1", get(plan + "/nets").getJSONArray("results").getJSONObject(0).getString("name"));
		assertEquals(2, get(plan + "/devices").getJSONArray("result").getJSONObject(0).getJSONArray("device").length());
		assertEquals("true", post(plan + "/audit", "netName=" + NET + "&dno=" + valveDno + "&objId=4&message=m").getString("isSuccess"));
		assertEquals("true", post(plan + "/back", "").getString("isSuccess"));
	}

	/** the sample report of the pipes of one material, and a query result as a sheet */
	@Test
	void reportsAreDownloaded() throws Exception {
		// configFile is the home-relative path without its extension, and args/values pair the
		// report parameter material with ST. Row 0 holds the title and row 2 the single steel
		// pipe; getLastRowNum 2 means no further rows.
		HSSFSheet report = new HSSFWorkbook(new ByteArrayInputStream(bytes("/report?configFile=reports/pipes&reportIndex=0&args=material&values=ST")))
				.getSheetAt(0);
		assertEquals("Material: ST", report.getRow(0).getCell(0).toString());
		assertEquals("ST", report.getRow(2).getCell(1).toString());
		assertEquals(2, report.getLastRowNum());

		// The query and export routes address a layer by its layer id, not by its name.
		int pipes = ws.getMetaManager().getNetFeatureMeta(NET, pipeDno).getLayerid();
		XSSFWorkbook query = new XSSFWorkbook(new ByteArrayInputStream(bytes("/" + pipes + "/queryExcel?where=material%3D%27ST%27&outFields=material")));
		assertEquals("ST", query.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
	}

	@Test
	void sqlitePackageAndAccessDatabaseAreExported(@TempDir File dir) throws Exception {
		File db = new File(dir, "t1.db");
		// The envelope 990,990,1020,1010 covers both valves. The zip's first entry is named after
		// taskname and is copied out to be opened as SQLite.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes("/exportDb?taskname=t1&geometryType=esriGeometryEnvelope&geometry=990,990,1020,1010")))) {
			assertEquals("t1.db", zip.getNextEntry().getName());
			Files.copy(zip, db.toPath());
		}
		assertEquals("[510, 520]", calibers("sqlite", db, "select caliber from " + NET + "_nod order by caliber"));

		int valves = ws.getMetaManager().getNetFeatureMeta(NET, valveDno).getLayerid();
		File mdb = new File(dir, "valves.mdb");
		Files.write(mdb.toPath(), bytes("/" + valves + "/exportAccess?where=caliber%3E515"));
		assertEquals("[520]", calibers("access", mdb, "select caliber from valve"));
	}

	/**
	 * Opens the file through EcityDbFactory with an empty user and password and collects the
	 * caliber column into a JSON array. The comma replace turns "[510,520]" into "[510, 520]".
	 */
	static String calibers(String type, File file, String sql) throws Exception {
		JSONArray r = new JSONArray();
		var rows = EcityDbFactory.createDb1(new DB_INFO(type, file.getPath(), "", "", 1, 1)).executeSql(sql).getRows();
		for (int i = 0; i < rows.size(); i++)
			r.put(rows.get(i).getInt("caliber"));
		return r.toString().replace(",", ", ");
	}

	@Test
	void excelImportCreatesItsPipe(@TempDir File dir) throws Exception {
		// A sheet with two coordinate header cells and two points, (100,200) and (110,200). The
		// import reports a count of 2 and writes "GL-01" into the first row of the tunnel's _net
		// table.
		File xls = ImportExcelDataTest.sheet(dir, new Object[] { "E坐标", "N坐标" }, new Object[] { 100, 200 }, new Object[] { 110, 200 });
		JSONObject imported = upload("/importExcel", "file", xls, "netName=" + TUNNEL);
		assertEquals(2, imported.getInt("count"), imported.toString());
		assertEquals("GL-01", ws.getDb().executeSql("select 管线编码 from " + TUNNEL + "_net").getRows().get(0).getString(0));
	}
}
