/*
 * Exercises the record operations of a plain table, catalogue type 7, on PostgreSQL through
 * ITableClass. The table has a text, a numeric(10,2) and a date column, and MT_Att_Field gives an
 * alias to name only. One test adds two records, reads them, searches, updates one record, updates
 * all by filter, then deletes one and counts.
 */
package com.zenbetia.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.QueryFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Records of a plain table (catalogue type 7) on PostgreSQL through ITableClass, with the field
 * settings of MT_Att_Field.
 */
class PostgreTableClassTest {

	static final String TAB = "zbtc_tab";

	static IWorkspace ws;

	private static AttField column(String name, String type, int precision, int scale) {
		AttField f = new AttField();
		f.setColname(name);
		f.setDataTypeName(type);
		f.setPrecision(precision);
		f.setScale(scale);
		return f;
	}

	@BeforeAll
	static void createTable() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		// Tables and field rows left by an earlier run are removed here, since the class has no
		// teardown.
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), TAB);
		ws.getDb().executeSqlNoQuery("delete from MT_Att_Field where tablename='" + TAB + "'");
		ws.getMetaManager().init(true);
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername(TAB);
		info.setCode(TAB);
		info.setType(7);
		info.setDescripe("");
		info.setRemark("");
		info.setGlnet("");
		ws.getMetaManager().createATableClass(info, Arrays.asList(column("name", "character varying", 20, 0),
				column("amount", "numeric", 10, 2), column("checked", "date", 0, 0)));
		ws.getDb().executeSqlNoQuery("insert into MT_Att_Field (tablename,name,alias,visible,editable,findex,disptype)"
				+ " values ('" + TAB + "','name','名称',1,1,1,1)");
	}

	/**
	 * Every value is passed as a string, including the numeric and date columns. A null leaves the
	 * column null. Returns the new record's OID.
	 */
	private static long append(ITableClass tc, String name, String amount, String checked) throws EcityException {
		Record r = tc.createRecord();
		r.setValue("name", name);
		r.setValue("amount", amount);
		r.setValue("checked", checked);
		return tc.append(r);
	}

	private static List<String> names(List<Record> records) throws EcityException {
		List<String> r = new ArrayList<String>();
		for (Record rec : records)
			r.add(rec.getStringValue("name"));
		return r;
	}

	@Test
	void recordsRoundTrip() throws EcityException {
		// The table class is looked up by the layer id from its catalogue entry.
		ITableClass tc = ws.getTableClass(ws.getMetaManager().getDbMeta(TAB).getLayerid());
		assertEquals("名称", tc.getFieldByColname("name").getAlias());
		assertEquals("gid", tc.getOIDField());

		// The apostrophe in the name checks that values are quoted when stored. "12.50" comes back
		// as 12.5.
		long a = append(tc, "valve O'Neil", "12.50", "2024-05-01");
		long b = append(tc, "pump", "3", null);
		Record ra = tc.getRecord(a);
		assertEquals("valve O'Neil", ra.getStringValue("name"));
		assertEquals(12.5, ra.getDoubleValue("amount").doubleValue());
		assertEquals("2024-05-01", ra.getStringValue("checked"));
		assertEquals(null, tc.getRecord(b).getStringValue("checked"));

		QueryFilter q = new QueryFilter();
		// Only the first record passes, since 12.5 > 5 and 3 is not.
		q.setWhere("amount > 5");
		assertEquals(Arrays.asList("valve O'Neil"), names(tc.search(q)));

		ra.setValue("amount", "20");
		tc.update(a, ra);
		QueryFilter all = new QueryFilter();
		all.setWhere("1=1");
		// The where 1=1 sets name to "x" on both records.
		tc.updatePartAttByFilter(Arrays.asList("name"), Arrays.<Object>asList("x"), all);
		QueryFilter ordered = new QueryFilter();
		// Ordering by gid puts a, added first, ahead of b, so records.get(0) carries the amount of
		// 20 set above.
		ordered.setOrderField("gid");
		List<Record> records = tc.search(ordered);
		assertEquals(Arrays.asList("x", "x"), names(records));
		assertEquals(20.0, records.get(0).getDoubleValue("amount").doubleValue());

		tc.delete(b);
		// An empty filter counts every row, and only a remains. Reading the deleted b then throws
		// EcityException.
		assertEquals(1, tc.getTableCount(new QueryFilter()));
		assertThrows(EcityException.class, () -> tc.getRecord(b));
	}
}
