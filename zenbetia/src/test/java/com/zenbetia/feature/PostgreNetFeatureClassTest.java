/*
 * Creates one test net with the workspace test helpers, then works on its valve and pipe classes
 * through the feature class API. Results are checked with direct SQL, the net's log manager and
 * the attachment manager. The valve and pipe dnos assigned at creation are kept in static fields
 * and used by every test, and the net is deleted after all tests. Features are placed at known
 * coordinates, so the box search and the edit log have exact expected results.
 */
package com.zenbetia.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.log.LogQueryFilter;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Points and lines of a pipe net on PostGIS through the workspace's net feature classes: append,
 * search by where and by geometry, update, delete, the edit log they write, the binary geometry
 * reader, and attachments of a feature.
 */
class PostgreNetFeatureClassTest {

	/**
	 * Base name of the net; its point and line tables are NET_nod and NET_lin.
	 */
	static final String NET = "zbft_net";

	static IWorkspace ws;
	/**
	 * Set after createANet, which writes the assigned dnos into the net description it is given.
	 */
	static int valveDno, pipeDno;

	@BeforeAll
	static void createNet() throws EcityException {
		ws = com.zenbetia.datasource.PostgreWorkspaceTest.open();
		com.zenbetia.datasource.PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		ws.getMetaManager().init(true);
		DbMetaInfo net = com.zenbetia.datasource.PostgreWorkspaceTest.net(NET);
		ws.getMetaManager().createANet(net, com.zenbetia.datasource.PostgreWorkspaceTest.geo(NET, 0));
		// Valve is read first and pipe second, matching the order in which net() lists the
		// classes.
		valveDno = net.getNet().get(0).getDno();
		pipeDno = net.getNet().get(1).getDno();
		// loaded as a server start loads it: the net classes with their system fields
		ws.getMetaManager().init(true);
	}

	@AfterAll
	static void dropNet() throws EcityException {
		// The rows of both tables are deleted before the net itself is deleted.
		for (String t : new String[] { "_nod", "_lin" })
			ws.getDb().executeSqlNoQuery("delete from " + NET + t);
		ws.getMetaManager().deleteANet(NET);
	}

	/**
	 * Appends a valve with the given caliber at (x, y) and returns the gid of the new feature.
	 */
	private static long valve(IFeatureClass fc, double x, double y, int caliber) throws EcityException {
		Feature f = fc.createFeature();
		f.setValue("caliber", caliber);
		f.setGeometry(new Point(x, y));
		return fc.append(f);
	}


	/** A filter by the box (0 0, 30 30); a net class search adds its dno to the filter's where. */
	private static QueryFilter box() {
		QueryFilter box = new QueryFilter();
		Envelope env = new Envelope();
		env.xmin = 0;
		env.ymin = 0;
		env.xmax = 30;
		env.ymax = 30;
		box.setGeometry(env);
		box.setOrderField("gid");
		return box;
	}

	/**
	 * Collects the OID of each feature in list order, for comparison with the gids returned by
	 * append.
	 */
	private static List<Long> gids(List<Feature> features) throws EcityException {
		List<Long> r = new ArrayList<Long>();
		for (Feature f : features)
			r.add(f.getOID());
		return r;
	}

	@Test
	void pointsAndLinesAreAppendedSearchedUpdatedDeletedAndLogged() throws EcityException, SQLException {
		IFeatureClass valves = ws.getNetFeatureClass(NET, valveDno);
		IFeatureClass pipes = ws.getNetFeatureClass(NET, pipeDno);
		// Valves at (10,10), (20,10) and (50,50); the last one lies outside the 0 to 30 box.
		long v1 = valve(valves, 10, 10, 100);
		long v2 = valve(valves, 20, 10, 150);
		long v3 = valve(valves, 50, 50, 100);
		Feature p = pipes.createFeature();
		p.setValue("material", "PE");
		// stnod and ednod are set to the gids of v1 and v2, the valves at the two end points of
		// the line.
		p.setValue("stnod", v1);
		p.setValue("ednod", v2);
		p.setGeometry(com.zenbetia.datasource.PostgreWorkspaceTest.line(10, 10, 15, 12, 20, 10));
		long p1 = pipes.append(p);

		QueryFilter where = new QueryFilter();
		where.setWhere("caliber=100");
		where.setOrderField("gid");
		// caliber=100 matches v1 and v3, and ordering by gid fixes their order.
		assertEquals(Arrays.asList(v1, v3), gids(valves.search(where)));

		// The box holds only v1 and v2, so the second feature is v2 at x = 20.
		List<Feature> near = valves.search(box());
		assertEquals(Arrays.asList(v1, v2), gids(near));
		Point pt = (Point) near.get(1).getGeometry();
		assertEquals(20.0, pt.getX());
		// All three points of the pipe lie inside the box.
		List<Feature> lines = pipes.search(box());
		assertEquals(Arrays.asList(p1), gids(lines));
		assertEquals("PE", lines.get(0).getStringValue("material"));
		assertEquals(3, lines.get(0).getGeometry().getPoints().size());

		// the binary geometry of the lines as NetTopoCheck reads it
		FeatureClass linClass = (FeatureClass) ws.getFeatureClass(NET + "_lin");
		// Column 1 is gid, column 2 is the expression that getShapeAsBinary builds for the shape
		// field, and column 3 is the raw geom.
		ResultSet rs = ws.getDb().executeSqlRs(
				"select gid, " + linClass.getShapeAsBinary(linClass.getShapeField()) + ", geom from " + NET + "_lin");
		assertTrue(rs.next());
		// Reads the same line twice, once by column index from the binary expression and once by
		// column name, and both reads must give the middle point (15, 12).
		Geometry fromBase64 = linClass.getGeometryReader().read(rs, 2);
		Geometry fromColumn = linClass.getGeometryReader().read(rs, "geom");
		// Closed once both reads are done, before the later edits use the database again.
		ws.getDb().close();
		assertEquals(15.0, fromBase64.getPoints().get(1).getX());
		assertEquals(12.0, ((Polyline) fromColumn).getPaths().get(0).getPointArray().get(1).getY());

		// v3 moves to (25,25) inside the box and its caliber becomes 200, so the box search then
		// finds three valves.
		Feature f = valves.getFeature(v3, true);
		f.setValue("caliber", 200);
		f.setGeometry(new Point(25, 25));
		valves.update(v3, f);
		near = valves.search(box());
		assertEquals(3, near.size());
		assertEquals(200, valves.getFeature(v3, false).getIntValue("caliber").intValue());

		// After v2 is deleted, getFeature throws for it, and NET_nod_del holds exactly one row
		// with its gid.
		valves.delete(v2);
		assertThrows(EcityException.class, () -> valves.getFeature(v2, false));
		assertEquals(1, ws.getDb().executeSql("select * from " + NET + "_nod_del where gid=" + v2).getRows().size());

		// the net's edit log holds one line per edit, newest last
		DataTable log = ws.getLogManager(NET).getLog("opertype,dno,dgid", new LogQueryFilter());
		// Entries read opertype:dno:gid: four appends with opertype 0, then the update of v3 with
		// 2 and the delete of v2 with 1, in edit order.
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < log.getRows().size(); i++)
			entries.add(log.getRows().get(i).getInt("opertype") + ":" + log.getRows().get(i).getInt("dno") + ":"
					+ log.getRows().get(i).getLong("dgid"));
		assertEquals(Arrays.asList("0:" + valveDno + ":" + v1, "0:" + valveDno + ":" + v2, "0:" + valveDno + ":" + v3,
				"0:" + pipeDno + ":" + p1, "2:" + valveDno + ":" + v3, "1:" + valveDno + ":" + v2), entries);
	}

	@Test
	void geometriesOfAFreshClassCarryTheLayersSrid() throws EcityException {
		// the plain point table (no dno, no log line), read back through a class that has not asked its srid yet
		long v = valve(ws.getFeatureClass(NET + "_nod"), 90, 90, 60);
		QueryFilter byGid = new QueryFilter();
		byGid.setWhere("gid=" + v);
		// The point found by gid must carry wkid 4326, the SRID the net was created with.
		Point pt = (Point) ws.getFeatureClass(NET + "_nod").search(byGid).get(0).getGeometry();
		assertEquals(4326, pt.getSpatialReference().wkid);
	}

	@Test
	void attachmentIsAddedListedAndDeleted(@TempDir File workDir) throws EcityException {
		IFeatureClass valves = ws.getNetFeatureClass(NET, valveDno);
		// A valve at (70,70), outside the box, that carries the attachment.
		long v = valve(valves, 70, 70, 80);
		// The attachment manager is chosen by the layer id of the valve class and is given a work
		// folder and a virtual path.
		int layerId = ws.getMetaManager().getNetFeatureMeta(NET, valveDno).getLayerid();
		IAttachmentMng mng = ws.getAttachmentManager(layerId, workDir.getPath(), "/virtual");

		AttachmentOption add = new AttachmentOption();
		// The gid is narrowed to int to fit objectId.
		add.objectId = (int) v;
		add.name = "photo.jpg";
		add.type = "jpg";
		add.data = new byte[] { 1, 2, 3 };
		add.size = 3;
		add.enumAttachmentDbType = 1;
		add.creator = "tester";
		AttachmentEditResponse added = mng.addAttachment(add);
		// On failure the assertion message shows the error description, or empty text when there
		// is no error.
		assertTrue(added.addAttachmentResult.success, String.valueOf(added.addAttachmentResult.error == null ? ""
				: added.addAttachmentResult.error.description));

		AttachmentOption list = new AttachmentOption();
		list.objectId = (int) v;
		AttachmentsInfoResponse info = mng.attachmentsInfo(list);
		assertEquals(1, info.attachmentInfos.size());
		assertEquals("tester", info.attachmentInfos.get(0).creator);
		// The id list of the feature holds exactly the id that the add returned.
		assertEquals(Arrays.asList(added.addAttachmentResult.objectId), mng.getAttachmentIds((int) v));

		AttachmentOption del = new AttachmentOption();
		del.objectId = (int) v;
		// The ids to delete are passed as text.
		del.attachmentIds = String.valueOf(added.addAttachmentResult.objectId);
		assertTrue(mng.deleteAttachment(del).deleteAttachmentResults.get(0).success);
		assertTrue(mng.getAttachmentIds((int) v).isEmpty());
	}
}
