/*
 * Creates a valve net in PostGIS once with three valves: two near the origin and one at (300,300).
 * Query, find and identify results are exported through ExportAccess into Access files under
 * output/. The caliber column is then read back through an access connection. Each export gets its
 * own temporary server folder, holding a fresh copy of the template at templates/mdbtemplate.mdb.
 */
package com.zenbetia.map.export.data.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Point;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Query, find and identify results of a net class on PostGIS written into copies of the shipped
 * Access template (templates/mdbtemplate.mdb) and read back through UCanAccess.
 */
class ExportAccessTest {

	static final String NET = "zbacc_net";

	static IWorkspace ws;
	/**
	 * Layer id of the valve class, which the query, find and identify options use to name it.
	 */
	static int valveLayer;

	@BeforeAll
	static void createNet() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		ws.getMetaManager().init(true);
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		ws.getMetaManager().init(true);
		int dno = net.getNet().get(0).getDno();
		// The options address the class by layer id rather than by net name and dno, so the id is
		// read from the feature metadata.
		valveLayer = ws.getMetaManager().getNetFeatureMeta(NET, dno).getLayerid();
		IFeatureClass valves = ws.getNetFeatureClass(NET, dno);
		// Each row is x, y and caliber. Only the last valve lies outside the 0,0 to 50,50 envelope
		// used by identify.
		int[][] data = { { 10, 10, 100 }, { 20, 10, 150 }, { 300, 300, 200 } };
		for (int[] v : data) {
			Feature f = valves.createFeature();
			f.setValue("caliber", v[2]);
			f.setGeometry(new Point(v[0], v[1]));
			valves.append(f);
		}
	}

	@AfterAll
	static void dropNet() throws EcityException {
		ws.getDb().executeSqlNoQuery("delete from " + NET + "_nod");
		ws.getMetaManager().deleteANet(NET);
	}

	/** A server folder with output/ and the template that the program ships. */
	private static ExportAccess exporter(File serverDir) throws IOException, EcityException {
		new File(serverDir, "output").mkdirs();
		File template = new File(serverDir, "templates/mdbtemplate.mdb");
		template.getParentFile().mkdirs();
		// The template comes from the classpath resource. The exporter is expected to write its
		// result as a copy under output/.
		try (InputStream in = ExportAccess.class.getResourceAsStream("/templates/mdbtemplate.mdb")) {
			Files.copy(in, template.toPath());
		}
		return new ExportAccess(ws, serverDir.getPath());
	}

	private static List<Integer> calibers(String mdb) throws EcityException {
		IECityDb db = EcityDbFactory.createDb1(new DB_INFO("access", mdb, "", "", 1, 1));
		// Ordering by caliber makes the list independent of the row order in the Access table.
		DataTable dt = db.executeSql("select caliber from valve order by caliber");
		List<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < dt.getRows().size(); i++)
			r.add(dt.getRows().get(i).getInt("caliber"));
		return r;
	}

	@Test
	void queryResultIsWrittenToACopyOfTheTemplate(@TempDir File serverDir, @TempDir File fieldsDir)
			throws IOException, EcityException {
		QueryOption option = new QueryOption();
		option.layerId = valveLayer;
		// This condition keeps the valves with calibers 150 and 200 and leaves out the one with
		// 100.
		option.where = "caliber>=150";
		String mdb = exporter(serverDir).export(option);
		assertTrue(mdb.startsWith(new File(serverDir, "output").getPath()) && mdb.endsWith(".mdb"), mdb);
		assertEquals(Arrays.asList(150, 200), calibers(mdb));

		// with outFields only the fetched fields become columns
		option.outFields = "caliber";
		mdb = exporter(fieldsDir).export(option);
		// A single column from select * shows that only the fetched caliber field was written.
		assertEquals(1, EcityDbFactory.createDb1(new DB_INFO("access", mdb, "", "", 1, 1))
				.executeSql("select * from valve").getColumns().size());
		assertEquals(Arrays.asList(150, 200), calibers(mdb));
	}

	@Test
	void findAndIdentifyResultsAreWritten(@TempDir File findDir, @TempDir File searchDir, @TempDir File identifyDir)
			throws IOException, EcityException {
		FindOption find = new FindOption();
		find.layers = String.valueOf(valveLayer);
		// layerDefs takes the form layer:condition. With caliber<150, only the valve with caliber
		// 100 is kept.
		find.layerDefs = valveLayer + ":caliber<150";
		assertEquals(Arrays.asList(100), calibers(exporter(findDir).export(find)));
		// a search text that every valve's guid holds still keeps to the layer definition
		find.searchFields = "guid";
		find.searchText = "-";
		assertEquals(Arrays.asList(100), calibers(exporter(searchDir).export(find)));

		IdentifyOption identify = new IdentifyOption();
		identify.layers = "visible:" + valveLayer;
		identify.geometryType = "esriGeometryEnvelope";
		// The envelope covers the two valves near the origin and misses the one at (300,300),
		// giving calibers 100 and 150.
		identify.geometry = "0,0,50,50";
		assertEquals(Arrays.asList(100, 150), calibers(exporter(identifyDir).export(identify)));
	}
}
