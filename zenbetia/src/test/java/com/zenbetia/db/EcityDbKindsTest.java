/*
 * Runs the same table round trip on four database kinds, each opened through
 * EcityDbFactory.createDb1, and adds tests on one kind each for stored procedures, prepared time
 * values and a transaction that outlives a close. The server kinds use the shared test settings.
 * SQLite and Access work on files in a temporary folder and need no server. Each test makes its
 * own tables and clears or recreates them first, so a rerun starts from the same rows.
 */
package com.zenbetia.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.exception.EcityException;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Paging, prepared SQL and (nested) transactions of IECityDb on each kind of database the
 * factory opens here: PostgreSQL, MariaDB (mysql), a SQLite file and an Access file.
 */
class EcityDbKindsTest {

	/**
	 * Static, so one folder is made for the whole class and all runs keep the SQLite and Access
	 * files in it.
	 */
	@TempDir
	static File dir;

	/**
	 * Each value is a DB_INFO kind name, and it also picks the URL form that open builds.
	 */
	static Stream<String> kinds() {
		return Stream.of("postgresql", "mysql", "sqlite", "access");
	}

	/**
	 * Builds the DB_INFO for a kind: a file path for SQLite and Access, and host:port:name for the
	 * servers, with the MariaDB port for mysql and the PostgreSQL port for postgresql.
	 */
	private static IECityDb open(String kind) throws EcityException {
		String url;
		if (kind.equals("sqlite"))
			url = new File(dir, "kinds.db").getPath();
		else if (kind.equals("access"))
			url = new File(dir, "kinds.accdb").getPath() + ";newdatabaseversion=V2010";
		else
			url = TestDb.HOST + ":" + (kind.equals("mysql") ? TestDb.MYSQL_PORT : TestDb.PG_PORT) + ":" + TestDb.NAME;
		// File databases get an empty user and password; the servers use the shared test account.
		boolean file = kind.equals("sqlite") || kind.equals("access");
		return EcityDbFactory.createDb1(new DB_INFO(kind, url, file ? "" : TestDb.USER, file ? "" : TestDb.PASSWORD, 1, 2));
	}

	/**
	 * Reads the gid of each row in row order, so that a page can be compared as a plain array.
	 */
	private static int[] gids(DataTable dt) throws EcityException {
		int[] r = new int[dt.getRows().size()];
		for (int i = 0; i < r.length; i++)
			r[i] = dt.getRows().get(i).getInt("gid");
		return r;
	}

	@ParameterizedTest
	@MethodSource("kinds")
	void pagingPreparedSqlAndRollback(String kind) throws EcityException {
		IECityDb db = open(kind);
		try {
			// A plain drop whose failure is ignored, so a first run without the table goes on.
			db.executeSqlNoQuery("drop table zb_kinds_t");
		} catch (EcityException e) {
			// not there yet
		}
		db.executeSqlNoQuery("create table zb_kinds_t (gid integer, name varchar(20))");
		// Five rows, gid 1 to 5 with names n1 to n5, and each insert must report one changed row.
		for (int i = 1; i <= 5; i++)
			assertEquals(1, db.executePreparedSqlNoQuery("insert into zb_kinds_t (gid, name) values (?, ?)",
					new String[] { "int", "string" }, new Object[] { i, "n" + i }));

		// Prepared parameters are matched by position with the type names in the first array.
		DataTable dt = db.executePreparedSql("select gid, name from zb_kinds_t where name = ?", new String[] { "string" },
				new Object[] { "n3" });
		assertEquals("n3", dt.getRows().get(0).getString("name"));

		// Page 2 of size 2 over gids 1 to 5 skips (2 - 1) * 2 = 2 rows and takes gids 3 and 4.
		int[] page2 = gids(db.executeSqlForPage("select gid from zb_kinds_t order by gid", 2, 2));
		assertEquals("[3, 4]", Arrays.toString(page2));
		// The prepared form pages after filtering: gid > 1 leaves 2, 3, 4 and 5, and page 2 of
		// size 2 is 4 and 5.
		int[] page = gids(db.executePreparedSqlForPage("select gid from zb_kinds_t where gid > ? order by gid",
				new String[] { "int" }, new Object[] { 1 }, 2, 2));
		assertEquals("[4, 5]", Arrays.toString(page));

		// the inner commit only closes the nested level; the outer rollback undoes both statements
		db.beginTransaction();
		db.executeSqlNoQuery("delete from zb_kinds_t where gid = 1");
		// The second begin nests inside the first instead of opening a separate transaction.
		db.beginTransaction();
		db.executePreparedSqlNoQuery("delete from zb_kinds_t where gid = ?", new String[] { "int" }, new Object[] { 2 });
		db.commitTransaction();
		db.rollbackTransaction();
		assertEquals(5L, db.executeSqlForTotal("select count(*) from zb_kinds_t").longValue());

		// A single level that commits keeps its delete, which leaves four rows.
		db.beginTransaction();
		db.executeSqlNoQuery("delete from zb_kinds_t where gid = 1");
		db.commitTransaction();
		// This overload counts the rows of a named table under a where condition, here 1=1 for all
		// rows.
		assertEquals(4L, db.executeSqlForTotal("zb_kinds_t", "1=1").longValue());
	}

	/**
	 * Builds one call parameter from a data type, a direction and a value; the OUT parameters here
	 * take null as their value.
	 */
	private static PRODUCE_PARAM param(EnumDataType type, PRODUCE_PARAM.EnumParamInOrOut dir, Object value) {
		PRODUCE_PARAM p = new PRODUCE_PARAM();
		p.setParamType(type);
		p.setParamInOrOut(dir);
		p.setValue(value);
		return p;
	}

	@Test
	void mysqlProcedureGivesOutValuesAndRows() throws EcityException {
		IECityDb db = open("mysql");
		db.executeSqlNoQuery("drop procedure if exists zb_kinds_p");
		// The procedure sets its OUT label and also selects one row, so the call returns both
		// kinds of result.
		db.executeSqlNoQuery("create procedure zb_kinds_p(in n int, out label varchar(20))"
				+ " begin set label = concat('n=', n); select n * 2 as doubled; end");
		// With n = 21 the first result is the OUT label n=21, and the second is a DataTable whose
		// only row has doubled = 21 * 2 = 42.
		List<PRODUCE_RESULT> rets = db.executeCallRS("zb_kinds_p",
				Arrays.asList(param(EnumDataType.enumDATA_INT, PRODUCE_PARAM.EnumParamInOrOut.enumParam_IN, 21),
						param(EnumDataType.enumDATA_CHAR, PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT, null)));
		// the OUT values first, then the rows the procedure selects
		assertEquals("n=21", rets.get(0).getResult());
		assertEquals(42, ((DataTable) rets.get(1).getResult()).getRows().get(0).getInt("doubled"));
	}

	@Test
	void postgresqlFunctionGivesOutValuesRowsAndResult() throws EcityException {
		IECityDb db = open("postgresql");
		db.executeSqlNoQuery("create table if not exists zb_kinds_c (n integer)");
		// A SQL function with two OUT parameters returns one record, and its OUT values come back
		// in declared order, the text first and the integer second.
		db.executeSqlNoQuery("create or replace function zb_kinds_f(n integer, out label varchar, out doubled integer)"
				+ " as 'select ''n='' || n, n * 2' language sql");
		// Each call inserts one row and returns the new row count as text, so successive calls
		// after the delete below give 1, 2 and 3.
		db.executeSqlNoQuery("create or replace function zb_kinds_add(n integer) returns varchar as"
				+ " 'insert into zb_kinds_c values (n); select count(*)::varchar from zb_kinds_c' language sql");
		PRODUCE_PARAM.EnumParamInOrOut in = PRODUCE_PARAM.EnumParamInOrOut.enumParam_IN, out = PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT;
		// values are taken in their text form too, as the record rules pass them
		List<PRODUCE_RESULT> rets = db.executeCall("zb_kinds_f", Arrays.asList(param(EnumDataType.enumDATA_INT, in, "21"),
				param(EnumDataType.enumDATA_CHAR, out, null), param(EnumDataType.enumDATA_INT, out, null)));
		assertEquals(Arrays.asList("n=21", 42), Arrays.asList(rets.get(0).getResult(), rets.get(1).getResult()));
		// Empties the counter table so that the counts below start at 1.
		db.executeSqlNoQuery("delete from zb_kinds_c");
		// First call, with its result discarded, which makes the count 1.
		db.executeCallNoRet("zb_kinds_add(?)", new String[] { "n" }, new String[] { "int" }, new Object[] { 7 });
		// This overload names the parameters and returns the result named ret; the second insert
		// makes the count 2.
		assertEquals("2", db.executeCall("zb_kinds_add(?)", new String[] { "n" }, new String[] { "int" }, new Object[] { 7 }, "ret"));
		// Third call, read as rows: the count 3 is in the first column of the only row.
		DataTable rows = (DataTable) db.executeCallRS("zb_kinds_add", Arrays.asList(param(EnumDataType.enumDATA_INT, in, 7))).get(0).getResult();
		assertEquals("3", rows.getRows().get(0).getString(0));
	}

	@Test
	void preparedTimeAndDatetimeKeepNoonAndFractions() throws EcityException {
		IECityDb db = open("postgresql");
		db.executeSqlNoQuery("create table if not exists zb_kinds_time (t time, ts timestamp)");
		// Clears rows of earlier runs, so the single row inserted next is the one read back.
		db.executeSqlNoQuery("delete from zb_kinds_time");
		// Type names time and datetime: the time is given as text and the timestamp as a
		// java.sql.Timestamp with milliseconds.
		db.executePreparedSqlNoQuery("insert into zb_kinds_time (t, ts) values (?, ?)", new String[] { "time", "datetime" },
				new Object[] { "12:30:00", java.sql.Timestamp.valueOf("2024-01-02 03:04:05.678") });
		// Casting to varchar makes the server print the stored values, so the checks compare exact
		// text with hour 12 and the .678 fraction included.
		DataTable dt = db.executeSql("select t::varchar as t, ts::varchar as ts from zb_kinds_time");
		assertEquals("12:30:00", dt.getRows().get(0).getString("t"));
		assertEquals("2024-01-02 03:04:05.678", dt.getRows().get(0).getString("ts"));
	}

	@Test
	void closingAResultSetInsideATransactionLeavesItToTheCommit() throws Exception {
		IECityDb db = open("postgresql");
		db.executeSqlNoQuery("create table if not exists zb_kinds_tx (n integer)");
		db.executeSqlNoQuery("delete from zb_kinds_tx");
		db.beginTransaction();
		db.executeSqlNoQuery("insert into zb_kinds_tx values (1)");
		assertTrue(db.executeSqlRs("select n from zb_kinds_tx").next());
		// The close comes while the transaction is still open, and the commit after it must still
		// save the insert, as the count of 1 shows.
		db.close();
		db.commitTransaction();
		assertEquals(1L, db.executeSqlForTotal("select count(*) from zb_kinds_tx").longValue());
	}
}
