/*
 * Exercises the server's editing calls on one PipeNet test net that is built in load and dropped
 * in drop. The net, the server and three layer ids live in static fields shared by every test.
 * Most tests edit through a server call, read the result back through line, linesAt or direct SQL,
 * and then check that net.brokenLines() is empty, which shows lines and nodes are still joined.
 * load must reorder the catalogue and reload the metadata before it reads any layer id, because
 * layer numbers follow that order.
 */
package com.zenbetia.server.gisserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.enums.EnumPointDeleteMode;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.server.PipeNet;
import com.zenbetia.server.ruleManager.AttrRuleManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Editing a pipe net through the workspace's EcityGisServer and net manager: points on lines,
 * moves, deletes and merges that keep lines and nodes joined, line history, edits of a plain layer
 * with record rules, attachments, pipe lengths and the AttRule.ini attribute rules.
 */
class EcityGisServerEditTest {

	/**
	 * Set once in load and used by every test; tests edit this one net rather than a fresh copy.
	 */
	static PipeNet net;
	static IEcityGisServer server;
	/**
	 * Resolved only after the metadata reload in load, so they reflect the reordered catalogue.
	 */
	static int valveLayer, userLayer, pipeLayer;

	@BeforeAll
	static void load() throws EcityException {
		net = new PipeNet("zbge_net");
		// the net first in the catalogue (before the marker layer), so that its first class, the sources, is layer 0
		net.ws.getDb().executeSqlNoQuery("update m_dbmeta set xh=-1 where layername='" + net.name + "'");
		// Reloads the catalogue so the new order takes effect; reading layer ids before this would
		// give the old numbering.
		net.ws.getMetaManager().init(true);
		server = net.ws.getGisServer();
		valveLayer = net.layer(net.valve);
		userLayer = net.layer(net.user);
		pipeLayer = net.layer(net.pipe);
	}

	@AfterAll
	static void drop() throws EcityException {
		// Removes the zbge_mark table created by editsOfAPlainLayerApplyItsRecordRules, and the
		// next line removes its rule rows, so a rerun starts clean.
		PostgreWorkspaceTest.dropLeftovers(net.ws.getDb(), "zbge_mark");
		net.ws.getDb().executeSqlNoQuery("delete from MT_Att_Field where tablename='zbge_mark'");
		net.drop();
	}

	/**
	 * Reads a pipe by gid from the net's pipe class, so assertions see the line's stored node ids,
	 * codes and length.
	 */
	static Feature line(long gid) throws EcityException {
		return net.ws.getNetFeatureClass(net.name, net.pipe).getFeature(gid, true);
	}

	/**
	 * Collects the gids of the lines attached to a node through the net manager.
	 */
	static List<Long> linesAt(long node) throws EcityException {
		List<Long> ids = new ArrayList<Long>();
		net.net.getLineIdByPoint(0, node, ids, new ArrayList<Integer>(), false);
		// Sorted so callers can compare whole lists and index them predictably;
		// lineMadeOldIsUndone takes get(1) as the line with the higher gid.
		Collections.sort(ids);
		return ids;
	}

	@Test
	void pointIsAddedOnALineMovedDeletedAndMergedKeepingTheNetJoined() throws EcityException {
		// S lies a unit higher than V1 and the new point (its row, written last, is read last)
		net.ws.getDb().executeSqlNoQuery("update " + net.name + "_nod set depth=0.5 where gid=" + net.s);
		// Adds valve N at (5,0) on p1, splitting it; addResults holds the point first and the new
		// line half second.
		applyEditsResponse r = server.addPointOnLine(valveLayer, "{geometry:{x:5,y:0},attributes:{code:'N',caliber:80,depth:1.5,ground:10}}",
				pipeLayer, (int) net.p1);
		long n = r.addResults.get(0).objectId;
		long half = r.addResults.get(1).objectId;
		assertTrue(r.addResults.get(0).success && r.addResults.get(1).success, String.valueOf(r.addResults.get(0).error == null ? "" : r.addResults.get(0).error.description));
		// The new half runs from S to N, while p1 keeps its gid and now runs from N to V1.
		assertEquals(Arrays.asList(net.s, n), Arrays.asList(line(half).getLongValue("stnod"), line(half).getLongValue("ednod")));
		assertEquals(Arrays.asList(n, net.v1), Arrays.asList(line(net.p1).getLongValue("stnod"), line(net.p1).getLongValue("ednod")));
		// Plan length 5 and depth difference 1 (S at 0.5, N at 1.5) give sqrt(25 + 1) = sqrt(26).
		assertEquals(Math.sqrt(26), line(half).getDoubleValue("管长"), 1e-3);
		// A plain 5.0 means no depth difference counts between N and V1.
		assertEquals(5.0, line(net.p1).getDoubleValue("管长"), 1e-6);
		assertEquals(Collections.emptyList(), net.brokenLines());

		// the point takes its two lines along
		server.move("{x:5,y:3}", valveLayer, (int) n, "", "", 1);
		// p1 now runs from (5,3) to V1 at (10,0), so its length is sqrt(5² + 3²) = sqrt(34).
		assertEquals(Math.sqrt(34), line(net.p1).getDoubleValue("管长"), 1e-3);
		// The move keeps the point's attributes.
		assertEquals("N", net.ws.getNetFeatureClass(net.name, net.valve).getFeature(n, false).getStringValue("code"));
		assertEquals(Collections.emptyList(), net.brokenLines());

		// deleting it joins the two lines again, through the moved point's vertex
		applyEditsResponse d = server.delete(valveLayer, "" + n, EnumPointDeleteMode.EnumPointDeleteModeConnectLine);
		assertTrue(d.deleteResults.get(0).success);
		List<Long> joined = linesAt(net.s);
		assertEquals(1, joined.size());
		// The single joined line still ends at V1, so it runs from S to V1.
		assertEquals(net.v1, line(joined.get(0)).getLongValue("ednod").longValue());
		// Both halves measure sqrt(34) in plan, giving 2·sqrt(34); adding the depth difference of
		// 1 between S and V1 gives sqrt(136 + 1).
		assertEquals(Math.sqrt(Math.pow(2 * Math.sqrt(34), 2) + 1), line(joined.get(0)).getDoubleValue("管长"), 1e-3);
		assertEquals(Collections.emptyList(), net.brokenLines());

		// a user piped from V2 is merged into U1: its pipe ends at U1, with U1's code
		long x = net.point(net.user, "X", 40, 5);
		long px = net.pipe(net.valve, net.v2, net.user, x, 30, 0, 40, 5);
		// code is the point field that is merged, and stcode and edcode are the line fields that
		// carry it.
		server.mergePoint(userLayer, (int) x, userLayer, (int) net.u1, "code", "stcode", "edcode");
		assertEquals(net.u1, line(px).getLongValue("ednod").longValue());
		assertEquals("U1", line(px).getStringValue("edcode"));
		// The merged point's row is gone from the node table.
		assertEquals(0, net.ws.getDb().executeSql("select gid from " + net.name + "_nod where gid=" + x).getRows().size());
		assertEquals(Collections.emptyList(), net.brokenLines());
	}

	@Test
	void pipesAreAddedBetweenPointsOfLayerZero() throws Exception {
		// Checks that the reordering in load made sources layer 0; the adds below depend on that
		// id.
		assertEquals(0, net.layer(net.source));
		long a = net.point(net.source, "A", -10, 5), b = net.point(net.user, "B", -20, 5);
		applyEditsOption o = new applyEditsOption();
		o.layerId = pipeLayer;
		// stlayerId:0 is the case under test, a line whose start lies on layer zero.
		o.adds = "[{geometry:{paths:[[[-10,5],[-20,5]]]},attributes:{material:'PE'},stlayerId:0,stnod:" + a + ",edlayerId:" + userLayer
				+ ",ednod:" + b + "}]";
		applyEditsResponse.ResultInfo added = server.applyEditsOfLayer(o).addResults.get(0);
		assertTrue(added.success, added.error == null ? "" : added.error.description);
		assertEquals(Arrays.asList(a, b), Arrays.asList(line(added.objectId).getLongValue("stnod"), line(added.objectId).getLongValue("ednod")));

		// addNets takes a list of points and a list of lines; the line is joined to the points at
		// its ends.
		applyEditsResponse chain = server.addNets("[{layerId:0,geometry:{x:-10,y:15},attributes:{code:'C'}},{layerId:" + userLayer
				+ ",geometry:{x:-20,y:15},attributes:{code:'D'}}]", "[{layerId:" + pipeLayer
				+ ",geometry:{paths:[[[-10,15],[-20,15]]]},attributes:{material:'PE'}}]");
		// The results come back as C, the pipe, then D, so index 1 is the pipe and indexes 0 and 2
		// are its end points.
		long pipe = chain.addResults.get(1).objectId;
		assertEquals(Arrays.asList((long) chain.addResults.get(0).objectId, (long) chain.addResults.get(2).objectId),
				Arrays.asList(line(pipe).getLongValue("stnod"), line(pipe).getLongValue("ednod")));
		assertEquals(Collections.emptyList(), net.brokenLines());
	}

	@Test
	void lineMadeOldIsUndone() throws EcityException {
		// Moves p6 into history, taking it out of the live net.
		assertTrue(server.makeFeature2Old(pipeLayer, "" + net.p6));
		// V3 now has only p5 attached.
		assertEquals(Arrays.asList(net.p5), linesAt(net.v3));
		// U2 had no other line and went with it
		assertEquals(0, net.ws.getDb().executeSql("select gid from " + net.name + "_nod where gid=" + net.u2).getRows().size());
		QueryOption q = new QueryOption();
		q.layerId = pipeLayer;
		q.where = "gid=" + net.p6;
		// The retired line is now found by the history query.
		assertEquals(1, server.queryOldFeature(q).features.size());

		// Undo puts the line back, together with its end node U2.
		assertTrue(server.oldFeatureUndo(pipeLayer, "" + net.p6));
		List<Long> back = linesAt(net.v3);
		assertEquals(2, back.size());
		// The restored line sorts after p5, so get(1) is the restored one.
		Feature restored = line(back.get(1));
		assertEquals("PE", restored.getStringValue("material"));
		assertEquals("U2", net.ws.getNetFeatureClass(net.name, net.user).getFeature(restored.getLongValue("ednod"), false)
				.getStringValue("code"));
		// After the undo, the line is no longer in history.
		assertEquals(0, server.queryOldFeature(q).features.size());
		assertEquals(Collections.emptyList(), net.brokenLines());
	}

	@Test
	void editsOfAPlainLayerApplyItsRecordRules() throws EcityException {
		// Repeats the cleanup of drop so this test also works after an earlier failed run.
		PostgreWorkspaceTest.dropLeftovers(net.ws.getDb(), "zbge_mark");
		net.ws.getDb().executeSqlNoQuery("delete from MT_Att_Field where tablename='zbge_mark'");
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername("zbge_mark");
		info.setCode("ZBGE_MARK");
		info.setType(0);
		info.setDescripe("");
		info.setRemark("");
		info.setGlnet("");
		net.ws.getMetaManager().createAFeatureClass(info, PostgreWorkspaceTest.geo("zbge_mark", 1),
				Arrays.asList(column("name"), column("copy"), column("edited")));
		// The insert rule '$Field:name' fills copy from name on insert; the update rule 'systime'
		// stamps edited on update.
		net.ws.getDb().executeSqlNoQuery("insert into MT_Att_Field (tablename,name,alias,visible,editable,findex,disptype,"
				+ "insertrule,updaterule) values ('zbge_mark','copy','copy',1,1,1,1,'$Field:name',''),"
				+ "('zbge_mark','edited','edited',1,1,2,1,'','systime')");
		int layer = net.ws.getMetaManager().getDbMeta("zbge_mark").getLayerid();

		applyEditsOption add = new applyEditsOption();
		add.layerId = layer;
		add.adds = "[{geometry:{x:1,y:2},attributes:{name:'a'}}]";
		int gid = server.applyEditsOfLayer(add).addResults.get(0).objectId;
		Feature f = net.ws.getFeatureClass(layer).getFeature(gid, false);
		assertEquals("a", f.getStringValue("copy"));
		// edited stays null after the insert because its only rule applies to updates.
		assertEquals(null, f.getStringValue("edited"));

		applyEditsOption update = new applyEditsOption();
		update.layerId = layer;
		// The update carries an empty geometry string and changes only name.
		update.updates = "[{geometry:'',attributes:{gid:" + gid + ",name:'b'}}]";
		assertTrue(server.applyEditsOfLayer(update).updateResults.get(0).success);
		f = net.ws.getFeatureClass(layer).getFeature(gid, false);
		assertEquals("b", f.getStringValue("name"));
		// copy keeps 'a', so the insert rule does not run again on update.
		assertEquals("a", f.getStringValue("copy"));
		// A value starting with "20" shows a year-led timestamp was written.
		assertTrue(f.getStringValue("edited").startsWith("20"), f.getStringValue("edited"));
	}

	/**
	 * Builds a character varying field of precision 32 whose alias equals its name.
	 */
	private static DbMetaField column(String name) {
		DbMetaField f = new DbMetaField();
		f.setName(name);
		f.setAlias(name);
		f.setDataTypeName("character varying");
		f.setPrecision(32);
		return f;
	}

	@Test
	void attachmentsOfAValveAreAddedListedAndDeleted() throws EcityException {
		AttachmentOption o = new AttachmentOption();
		o.layerId = valveLayer;
		o.objectId = (int) net.v2;
		o.name = "photo.jpg";
		o.type = "jpg";
		o.data = new byte[] { 1, 2, 3 };
		o.size = 3;
		o.enumAttachmentDbType = 1;
		AttachmentEditResponse added = server.addAttachment(o);
		assertTrue(added.addAttachmentResult.success);
		assertEquals(1, server.attachmentsInfo(o).attachmentInfos.size());
		// The attachment to delete is named by the id that the add returned.
		o.attachmentIds = "" + added.addAttachmentResult.objectId;
		assertTrue(server.deleteAttachment(o).deleteAttachmentResults.get(0).success);
		// After the delete, the listing for the same valve is empty.
		assertEquals(0, server.attachmentsInfo(o).attachmentInfos.size());
	}

	@Test
	void aValueChangedOnlyInLetterCaseIsSaved() throws EcityException {
		long k = net.point(net.junction, "k1", -30, 30);
		applyEditsOption o = new applyEditsOption();
		o.layerId = net.layer(net.junction);
		// The new value differs from 'k1' only in letter case; an edit that compared values
		// ignoring case would drop it.
		o.updates = "[{geometry:'',attributes:{gid:" + k + ",code:'K1'}}]";
		assertTrue(server.applyEditsOfLayer(o).updateResults.get(0).success);
		assertEquals("K1", net.ws.getNetFeatureClass(net.name, net.junction).getFeature(k, false).getStringValue("code"));
	}

	@Test
	void pipeLengthsAreRecomputedFromTheGeometry() throws Exception {
		String lengths = "select 管长 from " + net.name + "_lin where gid in (" + net.p3 + "," + net.p4 + ") order by gid";
		// Sets a wrong length on p3 so the recompute has something to correct.
		net.ws.getDb().executeSqlNoQuery("update " + net.name + "_lin set 管长=99 where gid=" + net.p3);
		// with the net's altitude rule (equal node depths) and without any
		net.net.updatePipeLength();
		// p3 goes back to 10, its plan length.
		assertEquals(10.0, net.ws.getDb().executeSql(lengths).getRows().get(0).getDouble(0), 1e-6);
		net.ws.getDb().executeSqlNoQuery("update " + net.name + "_lin set 管长=99 where gid=" + net.p3);
		DbMetaInfo meta = net.ws.getMetaManager().getDbMeta(net.name);
		// Keeps the shared rule so the finally block can restore it; other tests use the same
		// metadata.
		org.codehaus.jettison.json.JSONObject rule = meta.getAltRule();
		meta.setAltRule(null);
		try {
			net.net.updatePipeLength();
			// two line rules and one point rule
			String line = PipeNet.ALT_RULE.substring(7, PipeNet.ALT_RULE.indexOf("],point"));
			meta.setAltRule(new org.codehaus.jettison.json.JSONObject(PipeNet.ALT_RULE.replace(line, line + "," + line)));
			net.net.updatePipeLength();
		} finally {
			// Restores the original rule even if a recompute throws.
			meta.setAltRule(rule);
		}
		// Both p3 and p4 measure 10 after all three recomputes.
		assertEquals(10.0, net.ws.getDb().executeSql(lengths).getRows().get(0).getDouble(0), 1e-6);
		assertEquals(10.0, net.ws.getDb().executeSql(lengths).getRows().get(1).getDouble(0), 1e-6);
	}

	@Test
	void attributeRulesFromTheHomeFolderCopyANodeValueOntoItsLines(@TempDir File home) throws Exception {
		new File(home, "conf").mkdirs();
		// The section is the net name, and the key code lists the fields stcode, edcode and code.
		Files.write(new File(home, "conf/AttRule.ini").toPath(),
				("[" + net.name + "]\ncode=stcode,edcode,code\n").getBytes(StandardCharsets.UTF_8));
		net.ws.getDb().executeSqlNoQuery("update " + net.name + "_nod set code='V9' where gid=" + net.v2);
		// The home property is read while the rules are applied; it is cleared in finally so later
		// tests do not see it.
		System.setProperty("zenbetia.home", home.getPath());
		try {
			new AttrRuleManager(net.ws, net.ws.getMetaManager().getDbMeta(net.name)).updataAttr(net.valve, net.v2);
		} finally {
			System.clearProperty("zenbetia.home");
		}
		// V2 is the end of p3 and the start of p4, so its new code goes to p3's edcode and p4's
		// stcode.
		assertEquals("V9", line(net.p3).getStringValue("edcode"));
		assertEquals("V9", line(net.p4).getStringValue("stcode"));
	}
}
