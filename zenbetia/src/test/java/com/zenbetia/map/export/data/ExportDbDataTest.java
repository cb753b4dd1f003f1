/*
 * Builds a small pipe net in PostGIS once for the class and exports it through ExportDbData to a
 * zipped SQLite file. The test unzips the file and reads the tables back to check metadata, node
 * and line rows, renumbered ids and packed line geometry. A second net checks that a field named
 * dn reaches the export. A last test runs PolygonExporter in estimate mode over an area with no
 * polygons. The shared net is created in createNet before any test, and its rows and metadata are
 * removed in dropNet after all tests.
 */
package com.zenbetia.map.export.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Point;
import com.esri.arcgis.carto.MapDocument;
import com.esri.arcgis.geometry.Envelope;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A small pipe net on PostGIS exported to a zipped SQLite package (ExportDbData, NetSqliteExporter)
 * and read back.
 */
class ExportDbDataTest {

	/**
	 * Table prefix of the test net. The exported tables are this prefix followed by _nod, _lin,
	 * _mt and _mt_fld.
	 */
	static final String NET = "zbexp_net";

	static IWorkspace ws;
	/**
	 * Database ids returned by append. They serve as the pipes' stnod and ednod values and are
	 * later compared with the ogid column, which keeps them beside the new local gids.
	 */
	static long v1, v2, v3, far;

	@BeforeAll
	static void createNet() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		ws.getMetaManager().init(true);
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		// Metadata is reloaded after createANet, and only then are the new classes fetched by dno.
		ws.getMetaManager().init(true);
		// Class 0 takes the valves and class 1 the pipes, matching the caliber and material fields
		// written to each below.
		IFeatureClass valves = ws.getNetFeatureClass(NET, net.getNet().get(0).getDno());
		IFeatureClass pipes = ws.getNetFeatureClass(NET, net.getNet().get(1).getDno());
		v1 = valve(valves, 10, 10, 100);
		v2 = valve(valves, 20, 10, 150);
		v3 = valve(valves, 30, 10, 200);
		far = valve(valves, 500, 500, 80);
		// The numbers after the material are x,y pairs, so this pipe runs through (10,10), (15,12)
		// and (20,10). Its xmax is therefore 20 and its second vertex x is 15, and both are
		// checked after the export.
		pipe(pipes, v1, v2, "PE", 10, 10, 15, 12, 20, 10);
		// the second pipe ends at a valve outside the box: that node is exported with it
		pipe(pipes, v3, far, "PVC", 30, 10, 500, 500);
	}

	@AfterAll
	static void dropNet() throws EcityException {
		// Node and line rows are deleted before deleteANet removes the net's metadata.
		for (String t : new String[] { "_nod", "_lin" })
			ws.getDb().executeSqlNoQuery("delete from " + NET + t);
		ws.getMetaManager().deleteANet(NET);
	}

	private static long valve(IFeatureClass fc, double x, double y, int caliber) throws EcityException {
		Feature f = fc.createFeature();
		f.setValue("caliber", caliber);
		f.setGeometry(new Point(x, y));
		// The id returned by append is kept for the pipes' end-node fields and for the ogid check.
		return fc.append(f);
	}

	private static void pipe(IFeatureClass fc, long st, long ed, String material, double... xy) throws EcityException {
		Feature f = fc.createFeature();
		f.setValue("material", material);
		f.setValue("stnod", st);
		f.setValue("ednod", ed);
		f.setGeometry(PostgreWorkspaceTest.line(xy));
		fc.append(f);
	}

	/**
	 * Collects one column of every row as text, in the row order the query produced.
	 */
	private static List<String> column(DataTable dt, String name) throws EcityException {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < dt.getRows().size(); i++)
			r.add(dt.getRows().get(i).getString(name));
		return r;
	}

	@Test
	void netIsExportedToAZippedSqlitePackage(@TempDir File webDir) throws EcityException, IOException {
		ExportDataOption option = new ExportDataOption();
		option.taskname = "task1";
		option.geometryType = "esriGeometryEnvelope";
		// The box from 0,0 to 40,40 holds the first three valves. The fourth valve, at (500,500),
		// lies outside it.
		option.geometry = "0,0,40,40";
		ExportResponse response = new ExportDbData(ws, webDir.getPath()).exportDb(option);
		assertEquals("", response.error);
		String zipName = new File(response.href).getName();
		// The archive is named after the task with a suffix in between, and the test looks for it
		// under output/.
		assertTrue(zipName.startsWith("task1_") && zipName.endsWith(".zip"), response.href);

		// the task folder is gone; the zip holds the package at its root
		File output = new File(webDir, "output");
		// After zipping, the exportcad folder under output/ must be left with no entries.
		assertEquals(0, new File(output, "exportcad").list().length);
		File db = new File(webDir, "task1.db");
		try (ZipFile zip = new ZipFile(new File(output, zipName))) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			ZipEntry entry = entries.nextElement();
			assertEquals("task1.db", entry.getName());
			Files.copy(zip.getInputStream(entry), db.toPath());
		}

		IECityDb sqlite = EcityDbFactory.createDb("sqlite", db.getPath(), "", "", 1, 1);
		assertEquals("task1", sqlite.executeSql("select taskname from task").getRows().get(0).getString("taskname"));
		assertTrue(column(sqlite.executeSql("select layername from metainfo"), "layername").contains(NET));
		// Ordering by geo_type descending lists the valve class before the pipe class.
		assertEquals(Arrays.asList("valve", "pipe"), column(sqlite.executeSql("select dname from " + NET + "_mt order by geo_type desc"), "dname"));
		assertEquals(Arrays.asList("caliber", "material"),
				column(sqlite.executeSql("select name from " + NET + "_mt_fld order by name"), "name"));

		// nodes in the box get local gids 1-3 in source order; the far node follows with the pipe
		DataTable nodes = sqlite.executeSql("select gid, ogid, x, caliber from " + NET + "_nod order by gid");
		assertEquals(Arrays.asList("1", "2", "3", "4"), column(nodes, "gid"));
		assertEquals(Arrays.asList("" + v1, "" + v2, "" + v3, "" + far), column(nodes, "ogid"));
		assertEquals(Arrays.asList("100", "150", "200", "80"), column(nodes, "caliber"));

		DataTable lines = sqlite.executeSql("select stnod, ednod, xmax, material, geom from " + NET + "_lin order by gid");
		// Line ends are rewritten to local gids rather than PostGIS ids: pipe 1 joins nodes 1 and
		// 2, and pipe 2 joins nodes 3 and 4.
		assertEquals(Arrays.asList("1", "3"), column(lines, "stnod"));
		assertEquals(Arrays.asList("2", "4"), column(lines, "ednod"));
		assertEquals(Arrays.asList("PE", "PVC"), column(lines, "material"));
		assertEquals(20.0, lines.getRows().get(0).getDouble("xmax"));
		// 16 bytes a point: x then y, little-endian doubles
		byte[] geom = lines.getRows().get(0).getBytes("geom");
		// Three vertices at 16 bytes each make 48 bytes. Offset 16 is the x of the second vertex,
		// which is 15.
		assertEquals(48, geom.length);
		assertEquals(15.0, java.nio.ByteBuffer.wrap(geom, 16, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).getDouble());
		sqlite.close();
	}

	@Test
	void fieldNamedLikeTheStartOfAFixedColumnIsExported(@TempDir File webDir) throws EcityException, IOException {
		// "dn" (nominal diameter) is the start of the fixed column dno
		String net2 = NET + "2";
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), net2);
		DbMetaInfo net = PostgreWorkspaceTest.net(net2);
		DbMetaField dn = new DbMetaField();
		dn.setDname("pipe");
		dn.setName("dn");
		dn.setAlias("dn");
		dn.setDataTypeName("integer");
		dn.setVisible(1);
		dn.setEditable(1);
		dn.setNullable(1);
		// The dn field goes into class 1, the pipe class, before the net is created, so the line
		// table gets a dn column.
		net.getNet().get(1).getListField().add(dn);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(net2, 0));
		ws.getMetaManager().init(true);
		try {
			Feature f = ws.getNetFeatureClass(net2, net.getNet().get(1).getDno()).createFeature();
			f.setValue("dn", 200);
			f.setGeometry(PostgreWorkspaceTest.line(1, 1, 2, 2));
			ws.getNetFeatureClass(net2, net.getNet().get(1).getDno()).append(f);
			ExportDataOption option = new ExportDataOption();
			option.taskname = "task2";
			option.geometryType = "esriGeometryEnvelope";
			option.geometry = "0,0,40,40";
			ExportResponse response = new ExportDbData(ws, webDir.getPath()).exportDb(option);
			assertEquals("", response.error);
			File db = new File(webDir, "task2.db");
			try (ZipFile zip = new ZipFile(new File(new File(webDir, "output"), new File(response.href).getName()))) {
				Files.copy(zip.getInputStream(zip.getEntry("task2.db")), db.toPath());
			}
			IECityDb sqlite = EcityDbFactory.createDb("sqlite", db.getPath(), "", "", 1, 1);
			assertTrue(column(sqlite.executeSql("select name from " + net2 + "_mt_fld"), "name").contains("dn"));
			// The value 200 must arrive in its own dn column and not be lost to the fixed dno
			// column.
			assertEquals(Arrays.asList("200"), column(sqlite.executeSql("select dn from " + net2 + "_lin"), "dn"));
			sqlite.close();
		} finally {
			ws.getDb().executeSqlNoQuery("delete from " + net2 + "_lin");
			ws.getMetaManager().deleteANet(net2);
		}
	}

	/** estimate mode over an area without polygons: false, and no symbol file written */
	@Test
	void polygonEstimateOfAnEmptyAreaWritesNothing(@TempDir File dir) throws Exception {
		File map = new File(dir, "blocks.map");
		// A one-layer map description holding a single 10 by 10 square at the origin.
		Files.write(map.toPath(), "layer 0 blocks polygon\nfeature 0 0, 10 0, 10 10, 0 10, 0 0".getBytes());
		MapDocument doc = new MapDocument();
		doc.open(map.getPath(), null);
		Envelope far = new Envelope();
		// The envelope from 50,50 to 60,60 misses the square, so the exporter finds no polygon
		// there.
		far.putCoords(50, 50, 60, 60);
		String out = dir.getPath() + File.separator + "out";
		assertFalse(new PolygonExporter(doc.getMap(0).getLayer(0), far, "").export(out, true));
		assertFalse(new File(out + "\\PolygonSymbol.sym").exists());
	}
}
