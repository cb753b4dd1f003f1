/*
 * Rebuilds the PlanInfo and AuditResult tables and a net on the PostgreSQL workspace, then takes
 * one plan row through PlanManager in a fixed order. The steps are: upload of a reviewed SQLite
 * session, reading its devices and net tables, sending it back, and archiving. Each step expects
 * the plan state left by the one before: 1 on insert, 2 after upload, 4 after sending back, and 3
 * after archiving. The net, its features and the session file come from the helpers of
 * PostgreWorkspaceTest and TaskManagerTest.
 */
package com.zenbetia.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.task.TaskManagerTest;

import java.io.File;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A planning scheme on PostgreSQL, through the calls whose SQL is not SQL Server's alone: its
 * reviewed SQLite file uploaded, its nets and devices read, audit records, sent back, and
 * archived into the net. The PlanInfo and AuditResult tables are made here (nothing creates
 * them).
 */
class PlanManagerTest {

	/**
	 * This name prefixes the net's tables and appears in the expected table name below.
	 */
	static final String NET = "zbpl_net";

	@Test
	void schemeIsReviewedAuditedSentBackAndArchived(@TempDir File dir) throws Exception {
		IWorkspace ws = PostgreWorkspaceTest.open();
		// Tables left by an earlier run are dropped first, so creating the net and the plan tables
		// starts from nothing.
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		ws.getDb().executeSqlNoQuery("drop table if exists PlanInfo");
		ws.getDb().executeSqlNoQuery("drop table if exists AuditResult");
		ws.getDb().executeSqlNoQuery("create table PlanInfo(gid serial, name varchar(50), state integer, sqlurl varchar(500))");
		ws.getDb().executeSqlNoQuery(
				"create table AuditResult(gid serial, planid integer, netname varchar(50), dno integer, objectid integer, message varchar(500))");
		ws.getDb().executeSqlNoQuery("insert into PlanInfo(name,state,sqlurl) values('规划一',1,'')");
		// The table was just recreated with one row, so max(gid) is that row's serial id.
		long planId = ws.getDb().executeSql("select max(gid) from PlanInfo").getRows().get(0).getLong(0);
		ws.getMetaManager().init(true);
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		// The dno values are read after createANet: index 0 is the valve class and index 1 the
		// pipe class.
		int valveDno = net.getNet().get(0).getDno(), pipeDno = net.getNet().get(1).getDno();
		ws.getMetaManager().init(true);
		// features[0] is kept for the replay check at the end.
		long[] features = TaskManagerTest.netFeatures(ws, NET, valveDno, pipeDno);

		PlanManager pm = new PlanManager(ws);
		// The session is built with task name "x"; the check below shows the uploaded copy renamed
		// to the plan id.
		File reviewed = TaskManagerTest.session(dir, "x", NET, valveDno, pipeDno, features);
		assertEquals("true", pm.updatePlan(planId, TaskManagerTest.dbdata(reviewed), new File(dir, "up").getPath()).getString("isSuccess"));
		DataTable plan = ws.getDb().executeSql("select state, sqlurl from PlanInfo where gid=" + planId);
		assertEquals(2, plan.getRows().get(0).getInt("state"));
		String sqlurl = plan.getRows().get(0).getString("sqlurl");
		// sqlurl is the path of the stored SQLite copy. Its task name now reads the plan id, for
		// example "1" for gid 1.
		assertEquals(String.valueOf(planId), EcityDbFactory.createDb("sqlite", sqlurl, "", "", 1, 2)
				.executeSql("select taskname from task").getRows().get(0).getString(0));

		JSONObject devices = pm.getDeviceInfo(planId).getJSONArray("result").getJSONObject(0);
		assertEquals(2, devices.getJSONArray("device").length());
		assertEquals("ZBTK", devices.getString("code"));
		DataTable valves = (DataTable) pm.getAllNet(planId).getJSONArray("results").get(0);
		// The name follows NET_code_class_dno_1, so with a valve dno of 5 it reads
		// zbpl_net_ZBTK_valve_5_1.
		assertEquals(NET + "_ZBTK_valve_" + valveDno + "_1", valves.getTableName());
		assertEquals(4, valves.getRows().size());

		// sending back needs an audit record
		assertEquals("false", pm.backPlan(planId).getString("isSuccess"));
		// The arguments follow AuditResult's columns: planid, netname, dno, objectid and message.
		assertEquals("true", pm.addAuditRecord(planId, NET, valveDno, 4, "缺口径").getString("isSuccess"));
		assertEquals("缺口径", pm.getAuditRecord(planId, NET, valveDno, 0).getJSONArray("results").getJSONObject(0)
				.getString("message"));
		assertEquals("true", pm.backPlan(planId).getString("isSuccess"));
		// Sending back moves the state from 2 to 4.
		assertEquals(4, ws.getDb().executeSql("select state from PlanInfo where gid=" + planId).getRows().get(0).getInt(0));

		assertEquals("true", pm.planToArchive(planId).getString("isSuccess"));
		assertEquals(3, ws.getDb().executeSql("select state from PlanInfo where gid=" + planId).getRows().get(0).getInt(0));
		// Checks that archiving wrote the reviewed edits into the net's own tables, starting from
		// the first feature.
		TaskManagerTest.assertReplayed(ws, NET, valveDno, pipeDno, features[0]);
	}
}
