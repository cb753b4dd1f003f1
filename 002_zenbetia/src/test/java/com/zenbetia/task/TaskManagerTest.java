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

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Revision tasks on PostgreSQL: create, dispatch, state changes and their flow, queries.
 */
class TaskManagerTest {

	static final String NET = "zbtk_net";

	static IWorkspace ws;
	static int valveDno, pipeDno;

	@BeforeAll
	static void createTables() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		for (String t : new String[] { "task", "taskflow", "taskscrutiny" })
			ws.getDb().executeSqlNoQuery("drop table if exists " + t + " cascade");
		ws.getDb().executeSqlNoQuery("delete from geometry_columns where f_table_name = 'task'");
		ws.getMetaManager().init(true);
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		valveDno = net.getNet().get(0).getDno();
		pipeDno = net.getNet().get(1).getDno();
		// as a start loads it: net classes with their system fields, and the task tables
		ws.getMetaManager().init(true);
	}

	static int newTask(TaskManager tm, String name, double x) throws Exception {
		InsertRnt res = new InsertRnt();
		tm.insertTask(res, 5, name, 1, x + " 0," + x + " 10," + (x + 10) + " 10," + (x + 10) + " 0," + x + " 0", x,
				x + 10, 0, 10, "修编", "A区", true);
		assertTrue(res.isIsSuccess(), res.getMsg());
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
		assertEquals(List.of("0:0", "1:7", "2:7"), states);

		JSONObject tasks = tm.getTask("1", "2", "7", null, null, "A区", 0, 0);
		assertEquals(1, tasks.getInt("total"));
		JSONObject task = tasks.getJSONArray("rows").getJSONObject(0);
		assertEquals("zbtk_a", task.getString("TASKNAME"));
		assertEquals("已确认", task.getString("TASKSTATE"));
		assertEquals("1000.0", task.getString("XMIN"));
		assertTrue(task.getString("EXTENT").startsWith("POLYGON ((1000.0 0.0,1000.0 10.0"), task.getString("EXTENT"));

		// a task over an open task's range is refused
		InsertRnt overlap = new InsertRnt();
		tm.insertTask(overlap, 5, "zbtk_b", 1, "1005 5,1005 20,1020 20,1005 5", 1005, 1020, 5, 20, "", "A区", true);
		assertEquals(false, overlap.isIsSuccess());
	}

	@Test
	void taskQueriesArePaged() throws Exception {
		TaskManager tm = new TaskManager(ws);
		newTask(tm, "zbtk_p1", 2000);
		newTask(tm, "zbtk_p2", 2100);
		int[] total = new int[1];
		DataTable page = tm.getTask("1", "0", "all", null, null, "A区", 1, 1, total);
		assertEquals(2, total[0]);
		assertEquals(1, page.getRows().size());
		assertEquals(1, tm.getTaskByUserid(5, "1", 1, 0, total).getRows().size());
		assertEquals(1, tm.getAllTask(1, 0, total).getRows().size());
	}
}
