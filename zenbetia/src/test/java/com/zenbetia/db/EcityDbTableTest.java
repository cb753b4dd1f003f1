/*
 * Checks how a PostgreSQL query result is filled into a DataTable: column count, type codes, type
 * names, precision and scale, typed getters, nulls and missing columns. It also checks the paged
 * form of executeSql and a plain query on MariaDB. One table, created before all tests, is shared.
 * Row 1 fills every column, row 2 is null except gid, and rows 3 to 5 only bring the count to five
 * for paging.
 */
package com.zenbetia.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenbetia.TestDb;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Query results of the database objects (EcityDbFactory, IECityDb) filled into DataTables.
 */
class EcityDbTableTest {

	/**
	 * Shared connection to the test database, opened once in createTable.
	 */
	private static IECityDb pg;

	@BeforeAll
	static void createTable() throws EcityException {
		pg = EcityDbFactory.createDb1(new DB_INFO("postgresql", TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME,
				TestDb.USER, TestDb.PASSWORD, 1, 2));
		pg.executeSqlNoQuery("drop table if exists zb_dt_test");
		pg.executeSqlNoQuery("create table zb_dt_test (gid integer, name varchar(20), len double precision,"
				+ " price numeric(10,2), d date, ts timestamp, data bytea, flag boolean)");
		// The bytea value is a hex literal of three bytes, 01 02 ff, which matches the byte array
		// checked below.
		pg.executeSqlNoQuery("insert into zb_dt_test values (1, 'pipe', 12.5, 3.10, '2024-03-01',"
				+ " '2024-03-01 08:30:00', '\\x0102ff', true), (2, null, null, null, null, null, null, null),"
				+ " (3, 'c', 1, 1, null, null, null, false), (4, 'd', 1, 1, null, null, null, false),"
				+ " (5, 'e', 1, 1, null, null, null, false)");
	}

	@Test
	void queryGivesColumnsTypesValuesAndNulls() throws EcityException {
		DataTable dt = pg.executeSql("select * from zb_dt_test order by gid");

		DataColumnCollection cols = dt.getColumns();
		assertEquals(8, cols.size());
		int[] types = new int[8];
		for (int i = 0; i < 8; i++)
			types[i] = cols.get(i).getDataType();
		assertArrayEquals(new int[] { 4, 1, 7, 13, 8, 10, 12, 2 }, types);
		// Column lookup by name ignores case, so NAME finds the name column.
		assertEquals("varchar", cols.get("NAME").getDataTypeName());
		// Precision is the varchar length, and scale is the two decimal places of numeric(10,2).
		assertEquals(20, cols.get("name").getPrecision());
		assertEquals(2, cols.get("price").getScale());
		assertEquals(5, dt.getRows().size());

		DataRow row = dt.getRows().get(0);
		assertEquals(1, row.getInt("gid"));
		assertEquals("pipe", row.getString(1));
		assertEquals(12.5, row.getDouble("len"));
		// The numeric keeps its two decimals in text form, 3.10 and not 3.1.
		assertEquals("3.10", row.getString("price"));
		assertEquals("2024-03-01", row.getString("d"));
		assertEquals("2024-03-01 08:30:00", row.getString("ts"));
		assertArrayEquals(new byte[] { 1, 2, (byte) 0xff }, row.getBytes("data"));
		// getString of a binary column gives a text form of the bytes instead of the raw array
		// that getBytes returns.
		assertEquals("AQL/", row.getString("data"));
		assertEquals(true, row.getBoolean("flag"));

		DataRow empty = dt.getRows().get(1);
		assertNull(empty.getString("name"));
		assertNull(empty.getObject("ts"));
		assertNull(empty.getBytes("data"));
		// getInt of a null value gives 0 rather than throwing.
		assertEquals(0, empty.getInt("len"));
		// getStringNull on a column the table lacks returns null, while getString on the same
		// column throws.
		assertNull(empty.getStringNull("fsdata"));
		assertThrows(EcityException.class, () -> empty.getString("fsdata"));
	}

	@Test
	void pagedQuerySkipsStartRowsAndTakesCount() throws EcityException {
		// The cast reaches the paged executeSql(sql, page, size) that EcityDbBase offers.
		EcityDbBase db = (EcityDbBase) pg;
		// Page 2 of size 2 skips 2 rows and gives gids 3 and 4.
		DataTable page2 = db.executeSql("select gid from zb_dt_test order by gid", 2, 2);
		assertEquals(2, page2.getRows().size());
		assertEquals(3, page2.getRows().get(0).getInt(0));
		assertEquals(4, page2.getRows().get(1).getInt(0));

		// Page 3 of size 2 skips (3 - 1) * 2 = 4 of the five rows, so only gid 5 is left.
		DataTable page3 = db.executeSql("select gid from zb_dt_test order by gid", 3, 2);
		assertEquals(1, page3.getRows().size());
		assertEquals(5, page3.getRows().get(0).getInt("gid"));
	}

	@Test
	void factoryOpensMariaDb() throws EcityException {
		IECityDb mysql = EcityDbFactory.createDb1(new DB_INFO("mysql", TestDb.HOST + ":" + TestDb.MYSQL_PORT + ":" + TestDb.NAME,
				TestDb.USER, TestDb.PASSWORD, 1, 2));
		// A select without a table gives one row, and its null column reads back as null.
		DataTable dt = mysql.executeSql("select 7 as n, 'x' as s, null as z");
		assertEquals(1, dt.getRows().size());
		assertEquals(7, dt.getRows().get(0).getInt("n"));
		assertEquals("x", dt.getRows().get(0).getString("s"));
		assertNull(dt.getRows().get(0).getObject("z"));
	}
}
