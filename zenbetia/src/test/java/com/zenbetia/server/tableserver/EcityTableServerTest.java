/*
 * Tests the workspace's table server on a plain table, catalogue type 7, with six columns.
 * createTable registers three MT_Att_Field rules: code from a database function on insert, label
 * from a procedure on insert, and edited from the time on update. It then adds three records
 * through applyEditsOfLayer so the insert rules run: ab (x,2), cd (x,3) and ef (y,5). The tests
 * read these shared records and put back what they delete or replace.
 */
package com.zenbetia.server.tableserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.table.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A plain table (catalogue type 7) through the workspace's EcityTableServer: record rules from
 * MT_Att_Field on edits (a database function and a procedure on insert, the time on update), queries
 * with statistics and through a procedure, and attribute replacement.
 */
class EcityTableServerTest {

	static final String TAB = "zbts_tab";

	static IWorkspace ws;
	/**
	 * Taken from the workspace once all rules and seed data are in place, and shared by every
	 * test.
	 */
	static IEcityTableServer server;

	private static AttField column(String name, String type, int precision) {
		AttField f = new AttField();
		f.setColname(name);
		f.setDataTypeName(type);
		f.setPrecision(precision);
		return f;
	}

	/**
	 * zbts_upper and zbts_label are created before the table. zbts_after comes after it because
	 * its SQL body selects from the table.
	 */
	@BeforeAll
	static void createTable() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), TAB);
		ws.getDb().executeSqlNoQuery("delete from MT_Att_Field where tablename='" + TAB + "'");
		ws.getDb().executeSqlNoQuery("create or replace function zbts_upper(t varchar) returns varchar as 'select upper(t)' language sql");
		// Concatenates its two arguments, so kind x with amount 2 gives the label "x2".
		ws.getDb().executeSqlNoQuery("create or replace function zbts_label(k varchar, n integer) returns varchar as 'select k || n' language sql");
		ws.getMetaManager().init(true);
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername(TAB);
		info.setCode(TAB);
		info.setType(7);
		info.setDescripe("");
		info.setRemark("");
		info.setGlnet("");
		ws.getMetaManager().createATableClass(info, Arrays.asList(column("name", "character varying", 20),
				column("code", "character varying", 20), column("kind", "character varying", 20),
				column("amount", "integer", 0), column("edited", "character varying", 20), column("label", "character varying", 20)));
		ws.getDb().executeSqlNoQuery("create or replace function zbts_after(n varchar) returns table(name varchar, kind varchar) as"
				+ " 'select name, kind from " + TAB + " where name > n order by name' language sql");
		// The rule strings are stored exactly as written, including "$Founction". edited has only
		// an update rule, so it stays null after insert. Each rule names its arguments by column:
		// name for code, and kind with amount for label.
		ws.getDb().executeSqlNoQuery("insert into MT_Att_Field (tablename,name,alias,visible,editable,findex,disptype,insertrule,"
				+ "updaterule) values ('" + TAB + "','code','code',1,1,1,1,'$Founction:zbts_upper(name)',''),('" + TAB
				+ "','edited','edited',1,1,2,1,'','systime'),('" + TAB + "','label','label',1,1,3,1,'$Procedure:zbts_label(kind,amount)','')");
		server = ws.getTableServer();
		applyEditsOption o = new applyEditsOption();
		o.tablename = TAB;
		o.adds = "[{attributes:{name:'ab',kind:'x',amount:2}},{attributes:{name:'cd',kind:'x',amount:3}},"
				+ "{attributes:{name:'ef',kind:'y',amount:5}}]";
		server.applyEditsOfLayer(o);
	}

	@AfterAll
	static void drop() throws EcityException {
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), TAB);
		ws.getDb().executeSqlNoQuery("delete from MT_Att_Field where tablename='" + TAB + "'");
		ws.getDb().executeSqlNoQuery("drop function if exists zbts_upper(varchar)");
		ws.getDb().executeSqlNoQuery("drop function if exists zbts_label(varchar, integer)");
		ws.getDb().executeSqlNoQuery("drop function if exists zbts_after(varchar)");
	}

	/**
	 * For each feature, joins the values of the requested fields in argument order with ':'. Keys
	 * are matched ignoring case, and a missing field adds nothing; for example, name and code give
	 * "cd:CD".
	 */
	static List<String> rows(List<FeatureInfo> features, String... fields) {
		List<String> r = new ArrayList<String>();
		for (FeatureInfo f : features) {
			String row = "";
			for (String field : fields)
				for (AttributeValue a : f.attributes)
					if (a.key.equalsIgnoreCase(field))
						row += (row.isEmpty() ? "" : ":") + a.value;
			r.add(row);
		}
		return r;
	}

	/**
	 * Builds the where clause by string concatenation. If no record matches, get(0) throws.
	 */
	static Record record(String name) throws EcityException {
		com.zenbetia.feature.QueryFilter q = new com.zenbetia.feature.QueryFilter();
		q.setWhere("name='" + name + "'");
		return ws.getTableClass(TAB).search(q).get(0);
	}

	@Test
	void editsApplyTheInsertAndUpdateRules() throws EcityException {
		Record ab = record("ab");
		assertEquals("AB", ab.getStringValue("code"));
		assertEquals("x2", ab.getStringValue("label"));
		assertEquals(null, ab.getStringValue("edited"));

		applyEditsOption o = new applyEditsOption();
		o.tablename = TAB;
		// The update changes only amount to 4. It still fires the systime rule, so edited becomes
		// a time string; only its first two characters are checked.
		o.updates = "[{attributes:{gid:" + ab.getOID() + ",amount:4}}]";
		applyEditsResponse r = server.applyEditsOfLayer(o);
		assertTrue(r.updateResults.get(0).success);
		assertEquals(4, record("ab").getIntValue("amount").intValue());
		assertTrue(record("ab").getStringValue("edited").startsWith("20"));

		// The same option object is reused, so updates and deletes are cleared before the next
		// call to keep earlier edits from being applied again.
		o.updates = "";
		o.deletes = "" + record("cd").getOID();
		assertTrue(server.applyEditsOfLayer(o).deleteResults.get(0).success);
		assertEquals(0, ws.getDb().executeSql("select gid from " + TAB + " where name='cd'").getRows().size());
		o.deletes = "";
		// cd is added again after its delete so the shared data still holds three records. Its
		// code is recomputed by the insert rule.
		o.adds = "[{attributes:{name:'cd',kind:'x',amount:3}}]";
		assertTrue(server.applyEditsOfLayer(o).addResults.get(0).success);
	}

	@Test
	void queryGivesRecordsAndGroupedStatistics() throws EcityException {
		QueryOption q = new QueryOption();
		q.tablename = TAB;
		// amount > 2 ordered by name gives cd (3) and ef (5).
		q.where = "amount > 2";
		q.orderByFields = "name";
		q.outFields = "name,code";
		assertEquals(Arrays.asList("cd:CD", "ef:EF"), rows(server.query(q).features, "name", "code"));

		// The where is cleared so every row is counted. Grouped by kind: x has ab and cd, count 2
		// and sum 2+3=5; y has ef, count 1 and sum 5.
		q.where = "";
		q.outStatistics = "[{\"statisticType\":\"count\",\"onStatisticField\":\"gid\",\"outStatisticFieldName\":\"n\"},"
				+ "{\"statisticType\":\"sum\",\"onStatisticField\":\"amount\",\"outStatisticFieldName\":\"total\"}]";
		q.groupByFieldsForStatistics = "kind";
		assertEquals(Arrays.asList("x:2:5", "y:1:5"), rows(server.query(q).features, "kind", "n", "total"));

		com.zenbetia.define.common.PRODUCE_PARAM after = new com.zenbetia.define.common.PRODUCE_PARAM();
		after.setValue("b");
		// The one parameter 'b' makes zbts_after return the names greater than "b", which are cd
		// and ef.
		assertEquals(Arrays.asList("cd:x", "ef:y"), rows(server.procedureQuery("zbts_after", "name,kind", Arrays.asList(after)).features,
				"name", "kind"));
	}

	@Test
	void replaceAttSetsFieldsOfTheChosenRecords() throws EcityException {
		// The field and value lists are matched by position. The first call chooses records by the
		// where clause kind='y', which is ef; the second chooses by OID with an empty where and
		// restores y,5.
		server.replaceAtt(TAB, "", "kind='y'", "kind,amount", "z,7");
		Record ef = record("ef");
		assertEquals("z", ef.getStringValue("kind"));
		assertEquals(7, ef.getIntValue("amount").intValue());
		server.replaceAtt(TAB, "" + ef.getOID(), "", "kind,amount", "y,5");
		assertEquals("y", record("ef").getStringValue("kind"));
	}
}
