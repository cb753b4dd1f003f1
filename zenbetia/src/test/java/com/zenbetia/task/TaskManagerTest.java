/*
 * Exercises TaskManager on one workspace shared by every test. createTables rebuilds the net and
 * the task tables once, keeping the workspace and the valve and pipe class numbers in static
 * fields. Tests add tasks through newTask, each at its own x so no square overlaps another open
 * task, since insertTask refuses overlaps. The field test writes a SQLite session with session,
 * wraps it as an upload with dbdata and uploads it. It then reads and checks the edits, replays
 * the file named in the task's sqlurl with CadReply, and verifies the net with assertReplayed.
 */
package com.zenbetia.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.task.define.InsertRnt;
import com.zenbetia.task.define.Rnt;

import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.ContentDisposition;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Revision tasks on PostgreSQL: create, dispatch, state changes and their flow, queries; a field
 * session file uploaded to a task, read back, checked and replayed into the net by CadReply.
 */
public class TaskManagerTest {

	/**
	 * Net name used for the dropped leftovers, the created net, the session's metainfo row and
	 * every feature class lookup.
	 */
	static final String NET = "zbtk_net";

	/**
	 * Set once in createTables; tasks and features written by one test stay in the database for
	 * the tests that run after it.
	 */
	static IWorkspace ws;
	static int valveDno, pipeDno;

	@BeforeAll
	static void createTables() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		for (String t : new String[] { "task", "taskflow", "taskscrutiny" })
			ws.getDb().executeSqlNoQuery("drop table if exists " + t + " cascade");
		// Clears any geometry_columns entry left for the task table, so the metadata init that
		// follows starts without it.
		ws.getDb().executeSqlNoQuery("delete from geometry_columns where f_table_name = 'task'");
		ws.getMetaManager().init(true);
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		// The first class of the net is taken as the valve class and the second as the pipe class;
		// session and netFeatures write their rows on that basis.
		valveDno = net.getNet().get(0).getDno();
		pipeDno = net.getNet().get(1).getDno();
		// as a start loads it: net classes with their system fields, and the task tables
		ws.getMetaManager().init(true);
	}

	static int newTask(TaskManager tm, String name, double x) throws Exception {
		InsertRnt res = new InsertRnt();
		// The extent is a closed square ring from (x,0) to (x+10,10), for x 1000 "1000.0 0,1000.0
		// 10,1010.0 10,1010.0 0,1000.0 0", followed by its bounds as x min, x max, y min, y max.
		tm.insertTask(res, 5, name, 1, x + " 0," + x + " 10," + (x + 10) + " 10," + (x + 10) + " 0," + x + " 0", x,
				x + 10, 0, 10, "修编", "A区", true);
		assertTrue(res.isIsSuccess(), res.getMsg());
		// The result carries the new gid as text; callers hand it back as a string to dispatchTask
		// and as an int elsewhere.
		return Integer.parseInt(res.getId());
	}

	@Test
	void taskIsCreatedDispatchedAndItsFlowReadBack() throws Exception {
		TaskManager tm = new TaskManager(ws);
		int id = newTask(tm, "zbtk_a", 1000);

		Rnt res = new Rnt();
		tm.dispatchTask(res, String.valueOf(id), 7);
		assertTrue(res.isIsSuccess(), res.getMsg());
		tm.updateTaskState(res, 2, String.valueOf(id), "确认");
		assertTrue(res.isIsSuccess(), res.getMsg());

		DataTable flow = tm.getTaskFlow(id);
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < flow.getRows().size(); i++)
			states.add(flow.getRows().get(i).getInt("state") + ":" + flow.getRows().get(i).getInt("assigner"));
		// Creation logs state 0 with assigner 0, dispatch logs state 1 with 7, and the state
		// update keeps that assigner for state 2.
		assertEquals(List.of("0:0", "1:7", "2:7"), states);

		// Other tests' tasks may already exist, yet these filter arguments must narrow the result
		// to zbtk_a alone.
		JSONObject tasks = tm.getTask("1", "2", "7", null, null, "A区", 0, 0);
		assertEquals(1, tasks.getInt("total"));
		JSONObject task = tasks.getJSONArray("rows").getJSONObject(0);
		assertEquals("zbtk_a", task.getString("TASKNAME"));
		assertEquals("已确认", task.getString("TASKSTATE"));
		// Columns come back as text, so the x min of 1000 reads "1000.0".
		assertEquals("1000.0", task.getString("XMIN"));
		assertTrue(task.getString("EXTENT").startsWith("POLYGON ((1000.0 0.0,1000.0 10.0"), task.getString("EXTENT"));

		// a task over an open task's range is refused
		InsertRnt overlap = new InsertRnt();
		// The triangle from (1005,5) reaches into zbtk_a's square of 1000 to 1010 by 0 to 10,
		// which still counts as open after its state change.
		tm.insertTask(overlap, 5, "zbtk_b", 1, "1005 5,1005 20,1020 20,1005 5", 1005, 1020, 5, 20, "", "A区", true);
		assertEquals(false, overlap.isIsSuccess());
	}

	@Test
	void taskQueriesArePaged() throws Exception {
		TaskManager tm = new TaskManager(ws);
		// Squares at 2000 and 2100 lie apart from each other and from the other tests' tasks, so
		// both inserts succeed.
		newTask(tm, "zbtk_p1", 2000);
		newTask(tm, "zbtk_p2", 2100);
		// One-element array used as an out parameter: each query stores its full match count in
		// total[0] and returns only the requested page.
		int[] total = new int[1];
		DataTable page = tm.getTask("1", "0", "all", null, null, "A区", 1, 1, total);
		// Both new tasks match, yet the returned page holds a single row; the next two calls fill
		// total the same way.
		assertEquals(2, total[0]);
		assertEquals(1, page.getRows().size());
		assertEquals(1, tm.getTaskByUserid(5, "1", 1, 0, total).getRows().size());
		assertEquals(1, tm.getAllTask(1, 0, total).getRows().size());
	}

	/** Little-endian x,y doubles, as the field sessions store line geometry. */
	public static byte[] blob(double... xy) {
		// Eight bytes per double, so blob(10, 10, 20, 10) gives 32 bytes: two points, x before y.
		ByteBuffer b = ByteBuffer.allocate(xy.length * 8).order(ByteOrder.LITTLE_ENDIAN);
		for (double v : xy)
			b.putDouble(v);
		return b.array();
	}

	/**
	 * A field session of the net: node 1 (valve v1) moved and changed, node 2 (v2) and line 1 (p1)
	 * deleted, nodes 3 and 4 and lines 2 (3 to 4) and 3 (1 to 3, ending off node 3) added; node 4
	 * lacks its caliber.
	 */
	public static File session(File dir, String taskname, String net, int valveDno, int pipeDno, long[] features)
			throws Exception {
		// The real gids from netFeatures; the session's ogid columns point back to them, while
		// rows added in the field carry negative ogids.
		long v1 = features[0], v2 = features[1], p1 = features[2];
		File file = new File(dir, "session-" + taskname + ".db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
				Statement st = c.createStatement()) {
			st.executeUpdate("create table task(taskname text)");
			// uploadData compares this name with the task; the test writes "0" to get a refusal
			// and the task id to get an accepted upload.
			st.executeUpdate("insert into task values('" + taskname + "')");
			st.executeUpdate("create table metainfo(layername text, describe text, code text, geotype integer)");
			st.executeUpdate("insert into metainfo values('" + net + "','管网','ZBTK',4)");
			st.executeUpdate("create table " + net + "_mt(dno integer, dname text, geo_type integer)");
			// One valve and one pipe class, carrying the dnos of the server net so the session
			// rows map onto its classes.
			st.executeUpdate("insert into " + net + "_mt values(" + valveDno + ",'valve',1),(" + pipeDno + ",'pipe',0)");
			st.executeUpdate("create table " + net + "_mt_fld(dno integer, name text)");
			// Each class lists one attribute; caliber is the field AttribCheckIsNull later checks.
			st.executeUpdate("insert into " + net + "_mt_fld values(" + valveDno + ",'caliber'),(" + pipeDno + ",'material')");
			st.executeUpdate("create table " + net + "_nod(gid integer, dno integer, x real, y real, delflag integer, ogid integer, caliber integer)");
			// Node 1 keeps v1 at (12,10) with caliber 150, node 2 has delflag 1 over v2, nodes 3
			// and 4 are new, and node 4's null caliber is the one the check reports.
			st.executeUpdate("insert into " + net + "_nod values(1," + valveDno + ",12,10,0," + v1 + ",150),(2," + valveDno
					+ ",20,10,1," + v2 + ",100),(3," + valveDno + ",30,10,0,-1,200),(4," + valveDno + ",40,10,0,-2,null)");
			st.executeUpdate("create table " + net + "_updatelog(gid integer, dno integer, newgeo text, oldgeo text)");
			// Only node 1 has a log row, moving it from v1's place at (10,10) to (12,10).
			st.executeUpdate("insert into " + net + "_updatelog values(1," + valveDno + ",'{\"x\":12,\"y\":10}','{\"x\":10,\"y\":10}')");
			st.executeUpdate("create table " + net + "_lin(gid integer, dno integer, stnod integer, ednod integer, geom blob, delflag integer, ogid integer, material text)");
			// Six placeholders per row, gid, stnod, ednod, geom, delflag and ogid, filled from
			// each array in that order; dno and material are fixed.
			try (PreparedStatement ps = c.prepareStatement("insert into " + net + "_lin values(?," + pipeDno + ",?,?,?,?,?,'PE')")) {
				Object[][] lines = { { 1, 1, 2, blob(10, 10, 20, 10), 1, p1 }, { 2, 3, 4, blob(30, 10, 40, 10), 0, -1 },
						{ 3, 1, 3, blob(12, 10, 31, 10), 0, -2 } };
				for (Object[] line : lines) {
					for (int i = 0; i < line.length; i++)
						ps.setObject(i + 1, line[i]);
					ps.executeUpdate();
				}
			}
		}
		return file;
	}

	/**
	 * Wraps the whole file as a multipart part named dbdata, with its file name in the content
	 * disposition.
	 */
	public static List<Attachment> dbdata(File file) throws Exception {
		return Arrays.asList(new Attachment("dbdata", new ByteArrayInputStream(Files.readAllBytes(file.toPath())),
				new ContentDisposition("form-data; name=\"dbdata\"; filename=\"" + file.getName() + "\"")));
	}

	/**
	 * Appends a valve with caliber 100 at (x,y) and returns the gid append assigns.
	 */
	static long valve(IFeatureClass fc, double x, double y) throws EcityException {
		Feature f = fc.createFeature();
		f.setValue("caliber", 100);
		f.setGeometry(new Point(x, y));
		return fc.append(f);
	}

	/** Valves v1 (10 10) and v2 (20 10) and pipe p1 between them: {v1, v2, p1}. */
	public static long[] netFeatures(IWorkspace ws, String net, int valveDno, int pipeDno) throws EcityException {
		// v1 is appended before v2, so in gid order it comes first, which assertReplayed relies
		// on.
		long v1 = valve(ws.getNetFeatureClass(net, valveDno), 10, 10);
		long v2 = valve(ws.getNetFeatureClass(net, valveDno), 20, 10);
		Feature p = ws.getNetFeatureClass(net, pipeDno).createFeature();
		// The pipe's end nodes are the two valve gids, matching its line from (10,10) to (20,10).
		p.setValue("stnod", v1);
		p.setValue("ednod", v2);
		p.setGeometry(PostgreWorkspaceTest.line(10, 10, 20, 10));
		return new long[] { v1, v2, ws.getNetFeatureClass(net, pipeDno).append(p) };
	}

	static QueryFilter byGid() {
		// Ordering by gid puts v1, the oldest valve, first and the replayed nodes after it.
		QueryFilter all = new QueryFilter();
		all.setOrderField("gid");
		return all;
	}

	/** The net after the session's edits: v1 moved and changed, v2 and p1 gone, lines 3-4 and 1-3. */
	public static void assertReplayed(IWorkspace ws, String net, int valveDno, int pipeDno, long v1) throws EcityException {
		List<Feature> nodes = ws.getNetFeatureClass(net, valveDno).search(byGid());
		assertEquals(3, nodes.size());
		assertEquals(v1, nodes.get(0).getOID());
		assertEquals(12.0, ((Point) nodes.get(0).getGeometry()).getX());
		// The replay moved v1 and set its caliber to 150 in place, keeping its gid.
		assertEquals(150, nodes.get(0).getIntValue("caliber").intValue());
		// a net class search adds its dno to the filter: one filter each
		List<Feature> lines = ws.getNetFeatureClass(net, pipeDno).search(byGid());
		assertEquals(2, lines.size());
		assertEquals(Arrays.asList(nodes.get(1).getOID(), nodes.get(2).getOID()),
				Arrays.asList(lines.get(0).getLongValue("stnod"), lines.get(0).getLongValue("ednod")));
		assertEquals(Arrays.asList(v1, nodes.get(1).getOID()),
				Arrays.asList(lines.get(1).getLongValue("stnod"), lines.get(1).getLongValue("ednod")));
	}

	@Test
	void fieldDataIsUploadedReadCheckedAndReplayed(@TempDir File dir) throws Exception {
		// Adds v1, v2 and p1; their gids go into the session file as ogids.
		long[] features = netFeatures(ws, NET, valveDno, pipeDno);

		TaskManager tm = new TaskManager(ws);
		int id = newTask(tm, "zbtk_field", 3000);
		Rnt res = new Rnt();
		tm.dispatchTask(res, String.valueOf(id), 7);
		String upload = new File(dir, "up").getPath();

		// a session of another task is refused
		tm.uploadData(res, id, dbdata(session(dir, "0", NET, valveDno, pipeDno, features)), upload);
		assertEquals(false, res.isIsSuccess());
		// The same res is reused, so the accepted upload must turn isIsSuccess back to true.
		tm.uploadData(res, id, dbdata(session(dir, String.valueOf(id), NET, valveDno, pipeDno, features)), upload);
		assertTrue(res.isIsSuccess(), res.getMsg());
		DataTable task = ws.getDb().executeSql("select state, sqlurl from task where gid=" + id);
		// An accepted upload moves the dispatched task from state 1 to 4.
		assertEquals(4, task.getRows().get(0).getInt("state"));
		String sqlurl = task.getRows().get(0).getString("sqlurl");

		JSONArray nets = tm.getNetDevInfo(id);
		assertEquals(NET, nets.getJSONObject(0).getString("layername"));
		// The two device entries are the valve and pipe classes listed in the session's _mt table.
		assertEquals(2, nets.getJSONObject(0).getJSONArray("device").length());

		// valves: node 3 and 4 added, node 2 deleted, node 1 updated (with the logged geometry)
		List<DataTable> data = tm.getNetData1(id);
		DataTable valveData = data.get(0);
		// The table name joins the session's layer name, its code, the class name and dno, then 1.
		assertEquals(NET + "&ZBTK&valve&" + valveDno + "&1", valveData.getTableName());
		List<String> edits = new ArrayList<String>();
		for (int i = 0; i < valveData.getRows().size(); i++)
			edits.add(valveData.getRows().get(i).getInt("gid") + ":" + valveData.getRows().get(i).getInt("editflag") + ":"
					+ valveData.getRows().get(i).getString("geomStr"));
		// Rows come as additions, then updates, then deletions, not in gid order; each geomStr
		// gives x then y.
		assertEquals(List.of("3:1:30.0 10.0", "4:1:40.0 10.0", "1:3:12.0 10.0", "2:2:20.0 10.0"), edits);

		DataTable empty = tm.AttribCheckIsNull(id, NET, valveDno, 1, "caliber");
		assertEquals(1, empty.getRows().size());
		// Only node 4 lacks a caliber; node 2's value of 100 keeps it out even though it is
		// deleted.
		assertEquals(4, empty.getRows().get(0).getInt("gid"));
		// only line 3 ends off its end node; each line is checked against its own geometry
		DataTable topo = tm.topologyCheck1(id, NET);
		assertEquals(1, topo.getRows().size());
		assertEquals(3, topo.getRows().get(0).getInt("gid"));
		assertEquals("终止点空间位置有误", topo.getRows().get(0).getString("reason"));

		CadReply reply = new CadReply(sqlurl, ws);
		reply.Reply();
		assertTrue(reply.m_failInfo.isEmpty());
		// Seven edits: two added nodes, one updated and one deleted node, one deleted line and two
		// added lines.
		assertEquals(7, reply.m_succInfo.size());
		assertReplayed(ws, NET, valveDno, pipeDno, features[0]);
	}
}
