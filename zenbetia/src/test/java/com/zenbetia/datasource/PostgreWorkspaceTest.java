/*
 * Opens a PostgreSQL workspace in "gdb" mode and drives its meta manager against a real database,
 * checking results through the manager and through direct SQL on the tables it makes. The static
 * helpers build connection settings, net and field descriptions, geometry column settings and
 * polylines, and the net feature class tests in another package reuse them. One workspace, opened
 * before all tests, is shared by every test. Leftovers of earlier runs are dropped and the
 * catalogue is reloaded before any test runs, so each test starts with its tables absent.
 */
package com.zenbetia.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.meta.IMetaManager;

import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A "postgresql" workspace on PostGIS: the catalogue it creates on opening, and the catalogue
 * edits (nets, net classes and fields, feature classes, table classes) of IMetaManager.
 */
public class PostgreWorkspaceTest {

	/**
	 * Base name of the test net; its tables are this name plus suffixes such as _nod, _lin and
	 * _m_mt_fld.
	 */
	static final String NET = "zbws_net";

	/**
	 * Shared by every test of the class and set once in openWorkspace.
	 */
	static IWorkspace ws;

	/** Opens the test database as the start does (connection mode "gdb"). */
	public static IWorkspace open() throws EcityException {
		ConnectionProperty conn = new ConnectionProperty();
		conn.connectionmode = "gdb";
		// The database URL is host, port and database name joined by colons, not a JDBC URL.
		conn.dbInfo = new DB_INFO("postgresql", TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME, TestDb.USER,
				TestDb.PASSWORD, 1, 3);
		return WorkspaceFactory.getWorkspace(conn);
	}

	/** A net of a point class and a line class, each with one field of its own. */
	public static DbMetaInfo net(String name) {
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername(name);
		info.setCode(name.toUpperCase());
		info.setDescripe(name);
		info.setRemark("");
		info.setGlnet("");
		info.setType(4);
		// The valve class is listed first and the pipe class second, and the tests read their dnos
		// back by these positions once createANet has filled them in.
		info.getNet().add(netClass("valve", 1, field("valve", "caliber", "integer", 0)));
		info.getNet().add(netClass("pipe", 0, field("pipe", "material", "character varying", 32)));
		return info;
	}

	/** A one-path polyline through the points x1 y1 x2 y2 ... */
	public static Polyline line(double... xy) {
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new Point(xy[i], xy[i + 1]));
		Path path = new Path();
		path.setPointArray(points);
		Polyline line = new Polyline();
		line.setPaths(new ArrayList<Path>(Arrays.asList(path)));
		return line;
	}

	/**
	 * Geometry column settings for a table: column geom, two dimensions and SRID 4326, with the
	 * type code passed through as given.
	 */
	public static GEOMETRY_COLUMNS geo(String table, int type) {
		GEOMETRY_COLUMNS geo = new GEOMETRY_COLUMNS();
		geo.f_table_name = table;
		geo.f_geometry_column = "geom";
		geo.coord_dimension = 2;
		geo.srid = 4326;
		geo.type = type;
		return geo;
	}

	private static DbMetaNetFeature netClass(String dname, int geoType, DbMetaField field) {
		DbMetaNetFeature cls = new DbMetaNetFeature();
		cls.setDname(dname);
		cls.setDalias(dname);
		cls.setGeo_type(geoType);
		cls.getListField().add(field);
		return cls;
	}

	/**
	 * Builds a visible, editable, nullable field; dname names the class the field belongs to, and
	 * precision is the varchar length or the numeric digit count.
	 */
	static DbMetaField field(String dname, String name, String type, int precision) {
		DbMetaField f = new DbMetaField();
		f.setDname(dname);
		f.setName(name);
		f.setAlias(name);
		f.setDataTypeName(type);
		f.setPrecision(precision);
		f.setVisible(1);
		f.setEditable(1);
		f.setNullable(1);
		return f;
	}

	/** Drops the tables and catalogue rows an earlier run left of these layers or nets. */
	public static void dropLeftovers(IECityDb db, String... layers) throws EcityException {
		// For each layer, drops the base table and every suffixed table a net or class can own; if
		// exists keeps absent tables from failing, and cascade also removes objects that depend on
		// them.
		for (String layer : layers) {
			for (String t : new String[] { "", "_nod", "_lin", "_net", "_nod_old", "_lin_old", "_net_old", "_nod_del",
					"_lin_del", "_net_del", "_log", "_m_mt", "_m_mt_fld" })
				db.executeSqlNoQuery("drop table if exists " + layer + t + " cascade");
			// Removes the layer's catalogue row so that a later create does not meet the old
			// entry.
			try {
				db.executeSqlNoQuery("delete from m_dbmeta where layername = '" + layer + "'");
			} catch (EcityException e) {
				// no catalogue yet
			}
		}
	}

	@BeforeAll
	static void openWorkspace() throws EcityException {
		ws = open();
		assertNotNull(ws);
		dropLeftovers(ws.getDb(), NET, "zbws_fc", "zbws_tab", "feature_attach", "feature_attachrel");
		// Reloads the catalogue after the drops, so the cached metadata no longer lists the
		// deleted layers.
		ws.getMetaManager().init(true);
	}

	@Test
	void openingCreatesTheCatalogue() throws EcityException {
		IECityDb db = ws.getDb();
		// A where clause that is never true reads no rows but still throws when the table is
		// missing, so each query only proves that the table exists.
		for (String t : new String[] { "m_dbmeta", "mt_field_lsh", "feature_attach", "feature_attachrel", "mt_att_field",
				"mt_att_field_val" })
			db.executeSql("select * from " + t + " where 1>2");
		// the creator column that the attachment managers write is there from the start
		assertTrue(db.getColumns("feature_attach").contains("creator"));
		assertNotNull(ws.getMetaManager().getMetas());
	}

	@Test
	void netIsCreatedEditedAndDeleted() throws EcityException {
		IMetaManager meta = ws.getMetaManager();
		meta.createANet(net(NET), geo(NET, 0));

		// The catalogue entry of the new net lists both classes given in net(NET).
		DbMetaInfo info = meta.getDbMeta(NET);
		assertEquals(2, info.getNet().size());
		// The valve class, first in the list, keeps its features in the point table NET_nod.
		DbMetaNetFeature valve = meta.getNetFeatureMeta(NET, info.getNet().get(0).getDno());
		assertEquals(NET + "_nod", valve.getLayername());
		// The point table and the line table report geometry types 1 and 3, and the lines carry
		// the SRID set by geo.
		assertEquals(1, ws.getGeometryMeta().getGeometryType(NET + "_nod"));
		assertEquals(3, ws.getGeometryMeta().getGeometryType(NET + "_lin"));
		assertEquals(4326, ws.getGeometryMeta().getSrid(NET + "_lin"));
		// Counting rows in each side table fails unless createANet made that table; the counts
		// themselves are not checked.
		for (String t : new String[] { "_net", "_log", "_lin_del", "_nod_old", "_m_mt_fld" })
			ws.getDb().executeSql("select count(*) from " + NET + t);

		// a second net class field, changed and dropped again
		DbMetaField depth = field("valve", "depth", "numeric", 10);
		// A scale of 2 on a numeric of precision 10, which the check below reads back as
		// numeric_scale from information_schema.
		depth.setScale(2);
		depth.setDno(valve.getDno());
		// The new field is added both as a column of NET_nod and as one row in the field table
		// NET_m_mt_fld.
		meta.appendANetFClsFld(NET, valve.getDno(), depth);
		assertEquals(2, ws.getDb().executeSqlForTotal("select numeric_scale from information_schema.columns where table_name='"
				+ NET + "_nod' and column_name='depth'").longValue());
		assertEquals(1, ws.getDb().executeSqlForTotal("select count(*) from " + NET + "_m_mt_fld where name='depth'")
				.longValue());
		DbMetaField renamed = field("valve", "depth2", "numeric", 12);
		renamed.setDno(valve.getDno());
		// Changes depth to depth2 with precision 12; the select below fails unless the column on
		// NET_nod was renamed.
		meta.updateANetFClsFld(NET, valve.getDno(), depth, renamed);
		ws.getDb().executeSql("select depth2 from " + NET + "_nod");
		// After depth2 is dropped no field row may start with depth, which also shows that the
		// update replaced the old row instead of adding one.
		meta.deleteANetFClsFld(NET, valve.getDno(), "depth2");
		assertEquals(0, ws.getDb().executeSqlForTotal("select count(*) from " + NET + "_m_mt_fld where name like 'depth%'")
				.longValue());

		// the valve class takes a free number, and its fields go with it
		String valveFields = "select count(*) from " + NET + "_m_mt_fld where dno=";
		// Number of field rows of the valve class before renumbering; the same count must be found
		// under dno 90 afterwards.
		long fields = ws.getDb().executeSqlForTotal(valveFields + valve.getDno()).longValue();
		DbMetaNetFeature renumbered = netClass("valve", valve.getGeo_type(), field("valve", "caliber", "integer", 0));
		renumbered.setDno(90);
		renumbered.setNetName(NET);
		// Moves the valve class from its assigned dno to 90.
		meta.updateANetFeatureClass(valve, renumbered);
		// The lookup by the new number returns the very same object, so the update changed the
		// cached class in place instead of caching a new one.
		assertSame(valve, meta.getNetFeatureMeta(NET, 90));
		// NET_m_mt holds exactly one class row under the new number.
		assertEquals(1, ws.getDb().executeSqlForTotal("select count(*) from " + NET + "_m_mt where dno=90").longValue());
		assertEquals(fields, ws.getDb().executeSqlForTotal(valveFields + 90).longValue());

		// a net of the same name is refused
		assertThrows(EcityException.class, () -> meta.createANet(net(NET), geo(NET, 0)));

		// Deleting the net removes its catalogue entry, so getDbMeta throws, and its tables, so a
		// query on NET_nod throws.
		meta.deleteANet(NET);
		assertThrows(EcityException.class, () -> meta.getDbMeta(NET));
		assertThrows(EcityException.class, () -> ws.getDb().executeSql("select count(*) from " + NET + "_nod"));
	}

	@Test
	void featureClassAndTableClassAreCatalogued() throws EcityException {
		IMetaManager meta = ws.getMetaManager();
		DbMetaInfo fc = new DbMetaInfo();
		fc.setLayername("zbws_fc");
		fc.setCode("ZBWS_FC");
		fc.setType(0);
		fc.setDescripe("");
		fc.setRemark("");
		fc.setGlnet("");
		// 4 is a multi line layer: PostGIS takes it as MULTILINESTRING and reports it back as 4
		meta.createAFeatureClass(fc, geo("zbws_fc", 4), Arrays.asList(field("", "name", "character varying", 20)));
		assertEquals(4, ws.getGeometryMeta().getGeometryType("zbws_fc"));
		// The layer id comes from the catalogue row that createAFeatureClass wrote, and the
		// workspace counts that id as a feature class.
		assertTrue(ws.isFeatureClass(meta.getDbMeta("zbws_fc").getLayerid()));
		// creating the table again says that it exists
		EcityException e = assertThrows(EcityException.class,
				() -> ws.getGeometryMeta().createFeatureClass(geo("zbws_fc", 4), new ArrayList<DbMetaField>()));
		assertTrue(e.getMessage().contains("已经存在"), e.getMessage());

		DbMetaInfo tab = new DbMetaInfo();
		tab.setLayername("zbws_tab");
		tab.setCode("ZBWS_TAB");
		tab.setType(7);
		tab.setDescripe("");
		tab.setRemark("");
		tab.setGlnet("");
		AttField name = new AttField();
		name.setColname("name");
		name.setDataTypeName("character varying");
		name.setPrecision(20);
		// A table class takes AttField columns instead of the DbMetaField list that a feature
		// class takes.
		meta.createATableClass(tab, Arrays.asList(name));
		int layerId = meta.getDbMeta("zbws_tab").getLayerid();
		// A table class layer is not a feature class, yet the same id still reaches it as a table
		// class.
		assertTrue(!ws.isFeatureClass(layerId));
		assertNotNull(ws.getTableClass(layerId));

		meta.deleteATableClass("zbws_tab");
		meta.deleteAFeatureClass("zbws_fc");
		assertThrows(EcityException.class, () -> meta.getDbMeta("zbws_tab"));
		// geometry_columns lists only geometry columns that exist, so no row for zbws_fc means its
		// table was dropped.
		DataTable left = ws.getDb().executeSql("select * from geometry_columns where f_table_name='zbws_fc'");
		assertEquals(0, left.getRows().size());
	}

	@Test
	void aModeWithoutAWorkspaceClassIsReportedWithItsCause() {
		ConnectionProperty conn = new ConnectionProperty();
		// The "sdegdb" mode has no workspace class here, so the factory cannot build a workspace.
		conn.connectionmode = "sdegdb";
		conn.dbInfo = new DB_INFO("mysql", TestDb.HOST + ":" + TestDb.MYSQL_PORT + ":" + TestDb.NAME, TestDb.USER,
				TestDb.PASSWORD, 1, 3);
		EcityException e = assertThrows(EcityException.class, () -> WorkspaceFactory.getWorkspace(conn));
		// The factory wraps the failed class lookup in an EcityException and keeps the
		// ClassNotFoundException as its cause.
		assertTrue(e.getCause() instanceof ClassNotFoundException);
	}
}
