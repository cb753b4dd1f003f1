package com.zenbetia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.option.ExportOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.PrintOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.LegendResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.feature.Feature;
import com.zenbetia.geometry.Point;
import com.zenbetia.stubs.cadconvert.CADConvert;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ArcGisServer from GisServerManager, on a stand-in map description (ArcObjects stand-in in
 * stubs/) whose valve and pipe layers are the layers of a net "zbao" (code WS) and whose road
 * layer is a ROADLINE feature class of a PostgreSQL workspace (the item's dsnlogpsw).
 */
class ArcGisServerTest {

	static final String NET = "zbao";

	@TempDir
	static Path dir;

	static IWorkspace ws;
	static GisServerManager manager;
	static GisServer server;
	static Path work;

	@BeforeAll
	static void start() throws Exception {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET, NET + "_road");
		DbMetaInfo net = PostgreWorkspaceTest.net(NET);
		net.setCode("WS");
		// valves shut off (bs_prop 1), users (2) cut off: their classes are the map's valve and user layers
		net.getNet().get(0).setBs_prop(1);
		DbMetaNetFeature user = new DbMetaNetFeature();
		user.setDname("user");
		user.setDalias("user");
		user.setGeo_type(1);
		user.setBs_prop(2);
		net.getNet().add(user);
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		DbMetaInfo road = new DbMetaInfo();
		road.setLayername(NET + "_road");
		road.setCode("ROADLINE");
		road.setDescripe("roads");
		road.setRemark("");
		road.setGlnet("");
		ws.getMetaManager().createAFeatureClass(road, PostgreWorkspaceTest.geo(NET + "_road", 4), Collections.emptyList());
		ws.getDb().executeSqlNoQuery("update " + NET + "_m_mt set clsid = case dname when 'valve' then 1 when 'user' then 7 end");
		// a valve in the net's tables, for the net's CAD export
		ws.getDb().executeSqlNoQuery("alter table " + NET + "_nod add column angle numeric default 30");
		ws.getMetaManager().init(true);
		Feature valve = ws.getNetFeatureClass(NET, net.getNet().get(0).getDno()).createFeature();
		valve.setGeometry(new Point(20, 20));
		ws.getNetFeatureClass(NET, net.getNet().get(0).getDno()).append(valve);

		Path desc = dir.resolve("pipes.map");
		Files.write(desc, String.join("\n",
				"map Pipes",
				"description test network",
				"wkid 4547",
				"info Title Pipe map",
				"tiles 256 256 96 PNG 0 200 1 0.5",
				"layer 0 zbao_nod point",
				"field CODE string Code",
				"field DIAM double Diameter",
				"field DNO integer",
				"field ECITYID string",
				"display CODE",
				"feature 10 10 ; CODE=V1 ; DIAM=100 ; DNO=1 ; ECITYID=1",
				"feature 50 50 ; CODE=V2 ; DIAM=200 ; DNO=1 ; ECITYID=2",
				"feature 90 90 ; CODE=V3 ; DIAM=200 ; DNO=1 ; ECITYID=3",
				"layer 1 zbao_lin polyline",
				"field MATERIAL string",
				"field DIAM double 管径",
				"field SDEPTH double 起点埋深",
				"field EDEPTH double 终点埋深",
				"field SELEV double 起点高程",
				"field EELEV double 终点高程",
				"field ECITYID string",
				"field FROMMINOR integer",
				"field TOMINOR integer",
				"field FROMID integer",
				"field TOID integer",
				"field DNO integer",
				"feature 10 10, 50 50 ; MATERIAL=PE ; DIAM=100 ; SDEPTH=1 ; EDEPTH=2 ; SELEV=20 ; EELEV=10 ; ECITYID=11"
						+ " ; FROMMINOR=1 ; TOMINOR=1 ; FROMID=1 ; TOID=2 ; DNO=2",
				"feature 50 50, 90 90 ; MATERIAL=steel ; DIAM=200 ; ECITYID=12 ; FROMMINOR=1 ; TOMINOR=1 ; FROMID=2"
						+ " ; TOID=3 ; DNO=2",
				// to user 4, of the user layer (feature class 7)
				"feature 50 50, 90 50 ; MATERIAL=PE ; DIAM=100 ; ECITYID=13 ; FROMMINOR=1 ; TOMINOR=7 ; FROMID=2 ; TOID=4 ; DNO=2",
				"layer 2 zbao_road polyline",
				"field ROAD_NAME string",
				"fields",
				"feature 0 40, 100 40 ; ROAD_NAME=Main Street",
				"feature 40 0, 40 100 ; ROAD_NAME=Side Road",
				"table M_GWFL",
				"field CODE string",
				"field TYPE string",
				"field REMARK string",
				"row CODE=JS ; TYPE=给水 ; REMARK=water supply",
				"row CODE=PS ; TYPE=排水 ; REMARK=drainage",
				"table Feature_Attach",
				"field NAME string",
				"field TYPE string",
				"field CONTENT_TYPE string",
				"field DATA blob",
				"field DATASIZE integer",
				"field REMARK string",
				"field ADDDATE string",
				"table Feature_AttachREL",
				"field REL_OBJECTID integer",
				"field CLSID integer",
				"field ATTACHMENTID integer",
				"layer 3 zbao_user point").getBytes(StandardCharsets.UTF_8));

		// the converter stand-in, run through a script named by the item's processPath setting
		Path script = dir.resolve("cadconvert.sh");
		Files.write(script, ("#!/bin/sh\nexec '" + Path.of(System.getProperty("java.home"), "bin", "java") + "' -cp '"
				+ Path.of(CADConvert.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ "' com.zenbetia.stubs.cadconvert.CADConvert \"$@\"\n").getBytes(StandardCharsets.UTF_8));
		script.toFile().setExecutable(true);
		System.setProperty("zenbetia.processPath", script.toString());

		work = dir.resolve("work");
		manager = new GisServerManager();
		manager.setMinServerNum(1);
		manager.setDocPath(desc.toString());
		manager.setWorkDir(work.toString());
		manager.setVirtualDirectory("http://127.0.0.1/map");
		manager.setDsnlogpsw("postgresql:" + TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME + ":" + TestDb.USER
				+ ":" + TestDb.PASSWORD);
		manager.LoadGisServer();
		server = manager.GetFreeGisServer();
	}

	@AfterAll
	static void stop() throws Exception {
		System.clearProperty("zenbetia.processPath");
		if (server != null) {
			manager.FreeGisServer(server);
			server.Stop();
		}
		ws.getMetaManager().deleteANet(NET);
		ws.getMetaManager().deleteAFeatureClass(NET + "_road");
	}

	static Map<String, String> attributes(List<AttributeValue> list) {
		Map<String, String> res = new HashMap<String, String>();
		for (AttributeValue a : list) {
			res.put(a.key, a.value);
		}
		return res;
	}

	static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : Collections.list(z.entries())) {
				names.add(e.getName());
			}
		}
		return names;
	}

	@Test
	void serviceLayersLegendTilesAndExports() throws Exception {
		MapServerResponse meta = server.mapService();
		assertEquals("Pipes", meta.mapName);
		assertEquals(4, meta.layers.size());
		assertEquals("zbao_lin", meta.layers.get(1).name);
		// layers of the workspace's net carry its name
		assertEquals(NET, meta.layers.get(0).netName);
		assertEquals(NET, meta.layers.get(1).netName);
		assertEquals("", meta.layers.get(2).netName);
		assertEquals(100, meta.fullExtent.xmax);
		assertEquals(4547, meta.spatialReference.wkid);
		// a cached map: its tile info is filled in, not a null written to
		assertTrue(meta.singleFusedMapCache);
		assertEquals(256, meta.tileInfo.rows);
		assertEquals(200, meta.tileInfo.origin.y);
		assertEquals(2, meta.tileInfo.lods.size());
		assertEquals(0.5, meta.tileInfo.lods.get(1).resolution);
		assertEquals(256, ImageIO.read(new ByteArrayInputStream(server.getMapTile(1, 0, 0))).getWidth());

		LayerResponse layer = server.getLayer(1);
		assertEquals("zbao_lin", layer.name);
		assertEquals(EsriGeometryType.ESRI_GEOMETRY_POLYLINE, layer.geometryType);
		assertEquals("管径", layer.fields.get(2).alias);
		assertNotNull(layer.drawingInfo);

		LegendResponse legend = server.legend();
		assertEquals(4, legend.layers.size());
		assertEquals("zbao_road", legend.layers.get(2).legend.get(0).label);
		assertEquals(15, ImageIO.read(new ByteArrayInputStream(
				java.util.Base64.getDecoder().decode(legend.layers.get(0).legend.get(0).imageData))).getWidth());

		ExportOption image = new ExportOption();
		image.format = "png";
		image.xmin = 0;
		image.ymin = 0;
		image.xmax = 100;
		image.ymax = 100;
		image.imageWidth = 300;
		image.imageHeight = 200;
		image.dpi = 96;
		ExportResponse png = server.export(image);
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(png.data)).getWidth());
		assertTrue(new File(png.filePath).isFile());
		assertTrue(png.href.startsWith("http://127.0.0.1/map/output/"));

		// the shp route: a shapefile for each class of the net met by the extent (the roads lie
		// outside), zipped
		ExportOption shp = new ExportOption();
		shp.format = "shp";
		shp.xmin = 0;
		shp.ymin = 0;
		shp.xmax = 30;
		shp.ymax = 30;
		ExportResponse shpZip = server.export(shp);
		List<String> shpFiles = entries(new File(shpZip.filePath));
		Collections.sort(shpFiles);
		assertEquals(Arrays.asList("zbao_pipe.shp", "zbao_user.shp", "zbao_valve.shp"), shpFiles);

		// lower-case dwg goes to ExportCAD, which runs the converter stand-in on the layer files
		shp.format = "dwg";
		ExportResponse dwgZip = server.export(shp);
		List<String> dwgFiles = entries(new File(dwgZip.filePath));
		assertEquals(1, dwgFiles.size());
		assertTrue(dwgFiles.get(0).endsWith(".dwg"), dwgFiles.toString());
		// an area over the cadExtent limit is refused
		shp.cadExtent = "0.01,0.01,0.0001";
		assertThrows(HttpException.class, () -> server.export(shp));

		// ExportData writes the layer files and runs the converter for the task's .dwg
		ExportDataOption data = new ExportDataOption();
		data.geometryType = "esriGeometryEnvelope";
		data.geometry = "0,0,100,100";
		data.returnCadData = true;
		data.returnDbData = false;
		data.taskname = "pipes";
		// a pipe without a dno is left out, not the export failed
		applyEditsOption edits = new applyEditsOption();
		edits.layerId = 1;
		edits.adds = "[{\"geometry\":{\"paths\":[[[60,20],[70,20]]]},\"attributes\":{\"MATERIAL\":\"PE\"}}]";
		int pipe = server.applyEditsOfLayer(edits).addResults.get(0).objectId;
		ExportResponse dataZip = server.exportData(data);
		edits.adds = "";
		edits.deletes = String.valueOf(pipe);
		server.applyEditsOfLayer(edits);
		assertEquals("", dataZip.error);
		// the zip is given at the service's output address
		assertTrue(dataZip.href.startsWith("http://127.0.0.1/map/output/pipes_"), dataZip.href);
		String zipName = dataZip.href.substring(dataZip.href.lastIndexOf('/') + 1);
		assertEquals(Arrays.asList("pipes.dwg"), entries(work.resolve("output").resolve(zipName).toFile()));
		// with the net's data: the net's nodes (read by gid and dno) go to the drawing, and the
		// SQLite package is zipped beside it
		data.returnDbData = true;
		dataZip = server.exportData(data);
		assertEquals("", dataZip.error);
		zipName = dataZip.href.substring(dataZip.href.lastIndexOf('/') + 1);
		List<String> netFiles = entries(work.resolve("output").resolve(zipName).toFile());
		Collections.sort(netFiles);
		assertEquals(Arrays.asList("pipes.db", "pipes.dwg"), netFiles);
		// the CAD symbol database: its href names the file below output
		data.returnSymDb = true;
		dataZip = server.exportData(data);
		assertTrue(dataZip.href.startsWith("http://127.0.0.1/map/output/exportcad/"), dataZip.href);
		File symDb = work.resolve("output").resolve(dataZip.href.substring("http://127.0.0.1/map/output/".length())).toFile();
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + symDb.getPath());
				java.sql.ResultSet rs = c.createStatement().executeQuery("select count(*) from Layer")) {
			assertTrue(symDb.isFile() && rs.getInt(1) > 0);
		}
	}

	@Test
	void identifyFindAndQueries() throws Exception {
		// 2 pixels of a 400-pixel image over 100 map units: the search box is 10,10 +- 0.5, which
		// holds V1 only; the pipe layer is not asked.
		IdentifyOption option = new IdentifyOption();
		option.geometryType = "esriGeometryPoint";
		option.geometry = "10,10";
		option.layers = "all:0";
		option.tolerance = 2;
		option.xmin = 0;
		option.ymin = 0;
		option.xmax = 100;
		option.ymax = 100;
		option.imageWidth = 400;
		option.imageHeight = 400;
		option.dpi = 96;
		option.returnGeometry = true;
		IdentifyResponse found = server.identify(option);
		assertEquals(1, found.results.size());
		IdentifyResponse.ResultInfo result = found.results.get(0);
		assertEquals("zbao_nod", result.layerName);
		assertEquals("V1", result.value);
		assertEquals("Code", result.displayFieldName);
		assertEquals(EsriGeometryType.ESRI_GEOMETRY_POINT, result.geometryType);
		assertEquals("100.0", attributes(result.attributes).get("DIAM"));
		assertEquals("1", attributes(result.attributes).get("OBJECTID"));
		// the road layer gives no fields: its result comes without attributes
		option.geometry = "20,40";
		option.layers = "all:2";
		found = server.identify(option);
		assertEquals("Main Street", found.results.get(0).value);
		assertTrue(found.results.get(0).attributes.isEmpty());

		FindOption find = new FindOption();
		find.searchText = "Side Road";
		find.layers = "2";
		find.returnGeometry = true;
		FindResponse roads = server.find(find);
		assertEquals(1, roads.results.size());
		assertEquals("ROAD_NAME", roads.results.get(0).foundFieldName);
		assertTrue(roads.results.get(0).attributes.isEmpty());
		find.searchText = "v";
		find.contains = true;
		find.searchFields = "CODE";
		find.layers = "0,1";
		assertEquals(3, server.find(find).results.size());

		QueryOption query = new QueryOption();
		query.layerId = 0;
		query.where = "DIAM = 200";
		query.outFields = "CODE";
		QueryResponse byWhere = server.query(query);
		assertEquals(2, byWhere.features.size());
		assertEquals("V2", attributes(byWhere.features.get(0).attributes).get("CODE"));
		query.where = null;
		query.geometryType = "esriGeometryEnvelope";
		query.geometry = "40,40,100,100";
		assertEquals(2, server.query(query).features.size());
		query.objectIds = "1,3";
		assertEquals(1, server.query(query).features.size());
		query.geometry = null;
		query.objectIds = null;
		query.where = "CODE like 'V_'";
		assertEquals(Arrays.asList(1, 2, 3), server.queryIds(query));
		query.where = null;
		query.outStatistics = "[{\"statisticType\":\"count\",\"onStatisticField\":\"OBJECTID\",\"outStatisticFieldName\":\"n\"},"
				+ "{\"statisticType\":\"sum\",\"onStatisticField\":\"DIAM\",\"outStatisticFieldName\":\"total\"}]";
		query.groupByFieldsForStatistics = "DIAM";
		Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();
		for (FeatureInfo f : server.query(query).features) {
			groups.put(attributes(f.attributes).get("DIAM"), attributes(f.attributes));
		}
		assertEquals("1.0", groups.get("100.0").get("n"));
		assertEquals("2.0", groups.get("200.0").get("n"));
		assertEquals("400.0", groups.get("200.0").get("total"));
		// without group-by all statistics are taken over the one cursor: one row
		query.groupByFieldsForStatistics = null;
		Map<String, String> all = attributes(server.query(query).features.get(0).attributes);
		assertEquals("3", all.get("n"));
		assertEquals("500.0", all.get("total"));

		// place search on the catalogue's ROADLINE layer
		LocDataQueryOption loc = new LocDataQueryOption();
		loc.text = "Main";
		loc.layerCode = "ROADLINE";
		FindResponse places = server.locDataQuery(loc);
		assertEquals(1, places.results.size());
		assertEquals("Main Street", attributes(places.results.get(0).attributes).get("ROAD_NAME"));
		// max items come back: both roads; the 3 valves and the first pipe of a list query
		loc.text = null;
		loc.max = 2;
		assertEquals(2, server.locDataQuery(loc).results.size());
		ListQueryOption list = new ListQueryOption();
		list.listLayerId = Arrays.asList(0, 1);
		list.listWhere = Arrays.asList("", "");
		list.listOutFields = Arrays.asList("CODE", "MATERIAL");
		list.listOrderByFields = Arrays.asList("", "");
		list.max = 4;
		FindResponse listed = server.query(list);
		assertEquals(4, listed.results.size());
		assertEquals(1, listed.results.get(3).layerId);
	}

	@Test
	void catalogueStatisticsAndNetworkAnalyses() throws Exception {
		DbMetaSet meta = server.getDbMetadata();
		DbMetaInfo net = null;
		DbMetaInfo road = null;
		for (DbMetaInfo info : meta.getListDbMetaInfo()) {
			if (info.getLayername().equals(NET)) {
				net = info;
			} else if (info.getLayername().equals(NET + "_road")) {
				road = info;
			}
		}
		// the catalogue's classes get the ids of the map's layers of the same name
		assertEquals(2, road.getLayerid());
		assertEquals(3, net.getNet().size());
		DbMetaNetFeature valve = net.getNet().get(0);
		assertEquals(0, valve.getLayerid());
		assertEquals(1, net.getNet().get(1).getLayerid());
		// the pipe classes come from the map's geodatabase (its M_GWFL table)
		assertEquals(2, meta.getListDbMetaGWFL().size());

		// the valve class counts its 3 features; the pipe class that follows counts none
		StatisticNetResponse stat = server.statisticNet(NET);
		assertEquals(3, stat.results.get(0).devcount);
		assertEquals(0, stat.results.get(1).devcount);

		// a transect across the first pipe at x=30: depth and ground height interpolated between
		// its ends, the road met by the transect's box named
		TransectOption cut = new TransectOption();
		cut.x0 = 30;
		cut.y0 = 0;
		cut.x1 = 30;
		cut.y1 = 100;
		TransectResponse transect = server.transect(cut);
		assertEquals(1, transect.results.size());
		TransectResponse.ResultInfo crossing = transect.results.get(0);
		assertEquals(30, crossing.y, 1e-9);
		assertEquals(1.5, crossing.depth, 1e-9);
		assertEquals(15, crossing.groundEleva, 1e-9);
		assertEquals("Main Street", crossing.roadName);

		// a burst of the first pipe, by ids and by a click point on it: its valves V1 and V2 are
		// closed, user 4 behind V2 is cut off, and the pipe to it is closed too
		AccidentOption accident = new AccidentOption();
		accident.layerId = "1";
		accident.objectId = "1";
		for (AccidentResponse burst : Arrays.asList(server.accident(accident), server.accident(click(30, 30)))) {
			assertEquals(null, burst.errmsg);
			assertEquals("11", attributes(burst.currEle.results.get(0).attributes).get("ECITYID"));
			List<String> valves = new ArrayList<String>();
			for (IdentifyResponse.ResultInfo v : burst.valves.results) {
				valves.add(attributes(v.attributes).get("CODE"));
			}
			Collections.sort(valves);
			assertEquals(Arrays.asList("V1", "V2"), valves);
			assertEquals(1, burst.users.results.size());
			assertEquals("zbao_user", burst.users.results.get(0).layerName);
			assertEquals("4", attributes(burst.users.results.get(0).attributes).get("ECITYID"));
			assertEquals(2, burst.closeLines.results.size());
		}
		// the stand-in's geometric network is empty: nothing on the way between two valves
		AlongLineQueryOption along = new AlongLineQueryOption();
		along.startLayerId = 0;
		along.startOjectid = 1;
		along.endLayerId = 0;
		along.endObjectid = 3;
		assertTrue(server.aLongLineQuery(along).results.isEmpty());
		// the crossed pipe's single diameter (管径 100) is both of its diameters, not doubled
		assertEquals(100, crossing.diam0, 1e-9);
		assertEquals(100, crossing.diam1, 1e-9);
	}

	static AccidentOption click(double x, double y) {
		AccidentOption option = new AccidentOption();
		option.geometry = x + "," + y;
		return option;
	}

	@Test
	void editsAttachmentsPrintAndConnection() throws Exception {
		applyEditsOption edits = new applyEditsOption();
		edits.layerId = 0;
		edits.adds = "[{\"geometry\":{\"x\":70,\"y\":20},\"attributes\":{\"CODE\":\"V4\",\"DIAM\":\"300\"}}]";
		applyEditsResponse added = server.applyEditsOfLayer(edits);
		int oid = added.addResults.get(0).objectId;
		assertTrue(added.addResults.get(0).success);
		edits.adds = "";
		// a move, then an update of attributes only (no geometry): the point stays where it was moved
		edits.updates = "[{\"geometry\":{\"x\":70,\"y\":30},\"attributes\":{\"OBJECTID\":\"" + oid + "\",\"CODE\":\"V5\"}},"
				+ "{\"attributes\":{\"OBJECTID\":\"" + oid + "\",\"DIAM\":\"400\"}}]";
		applyEditsResponse updated = server.applyEditsOfLayer(edits);
		assertTrue(updated.updateResults.get(0).success);
		assertTrue(updated.updateResults.get(1).success);
		QueryOption query = new QueryOption();
		query.layerId = 0;
		query.objectIds = String.valueOf(oid);
		query.outFields = "*";
		query.returnGeometry = true;
		FeatureInfo changed = server.query(query).features.get(0);
		assertEquals("V5", attributes(changed.attributes).get("CODE"));
		assertEquals("400", attributes(changed.attributes).get("DIAM"));
		assertEquals(30, ((Point) changed.geometry).getY());
		query.objectIds = "2";
		assertEquals("V2", attributes(server.query(query).features.get(0).attributes).get("CODE"));
		edits.updates = "";
		edits.deletes = String.valueOf(oid);
		assertTrue(server.applyEditsOfLayer(edits).deleteResults.get(0).success);
		query.objectIds = null;
		assertEquals(Arrays.asList(1, 2, 3), server.queryIds(query));

		Path photo = dir.resolve("photo.txt");
		Files.write(photo, "valve photo".getBytes(StandardCharsets.UTF_8));
		AttachmentOption att = new AttachmentOption();
		att.layerId = 0;
		att.objectId = 2;
		att.filename = photo.toString();
		att.name = "photo.txt";
		att.ContentType = "text/plain";
		assertTrue(server.addAttachment(att).addAttachmentResult.success);
		Path plan = dir.resolve("plan.txt");
		Files.write(plan, "valve plan".getBytes(StandardCharsets.UTF_8));
		att.filename = plan.toString();
		att.name = "plan.txt";
		assertTrue(server.addAttachment(att).addAttachmentResult.success);
		// listed together (again and again, so that copies fall in one millisecond), each attachment
		// is copied to a file of its own
		List<AttachmentsInfoResponse.ResultInfo> infos = null;
		for (int k = 0; k < 5; k++) {
			infos = server.attachmentsInfo(att).attachmentInfos;
			assertEquals(2, infos.size());
			for (AttachmentsInfoResponse.ResultInfo info : infos) {
				String saved = info.virurl.substring(info.virurl.lastIndexOf('/') + 1);
				assertEquals(info.name.equals("photo.txt") ? "valve photo" : "valve plan",
						new String(Files.readAllBytes(work.resolve("output").resolve(saved)), StandardCharsets.UTF_8));
			}
		}
		assertEquals("photo.txt", infos.get(0).name);
		assertEquals(11, infos.get(0).size);
		att.objectId = 1;
		assertTrue(server.attachmentsInfo(att).attachmentInfos.isEmpty());
		// a feature with an attachment is not deleted
		edits.deletes = "2";
		assertFalse(server.applyEditsOfLayer(edits).deleteResults.get(0).success);
		att.attachmentIds = infos.get(0).id + "," + infos.get(1).id;
		assertTrue(server.deleteAttachment(att).deleteAttachmentResults.get(0).success);
		att.objectId = 2;
		assertTrue(server.attachmentsInfo(att).attachmentInfos.isEmpty());

		// a print template made here: a map description with two texts
		Path templates = work.resolve("template");
		Files.createDirectories(templates);
		Files.write(templates.resolve("a0.mxd"), String.join("\n", "map Template", "text title Title",
				"text date Date").getBytes(StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("title", "date"), server.getPrintTemplateInfo("a0.mxd"));
		PrintOption print = new PrintOption();
		print.templateName = "a0.mxd";
		print.format = "png";
		print.paperSize = "A0";
		print.dpi = 10;
		print.attvalue = "{\"title\":\"Pipes\"}";
		File printed = new File(server.print(print));
		assertEquals(work.resolve("output").toFile(), printed.getParentFile());
		// A0 is 118.9 x 84.1 cm (landscape, as the other sizes): at 10 dpi 468 x 331 pixels
		assertEquals(331, ImageIO.read(printed).getHeight());
		assertEquals(468, ImageIO.read(printed).getWidth());

		assertTrue(server.checkConnection());
	}

	/** a one-instance pool whose server is busy: a waiter gets it as soon as it is freed */
	@Test
	void poolHandsAFreedServerToAWaiter() throws Exception {
		manager.setMaxServerNum(1);
		CompletableFuture<GisServer> waiter = CompletableFuture.supplyAsync(manager::GetFreeGisServer);
		Thread.sleep(300);
		long freed = System.currentTimeMillis();
		manager.FreeGisServer(server);
		assertSame(server, waiter.get());
		assertTrue(System.currentTimeMillis() - freed < 1000);
	}

	@Test
	void isJsonTakesTextStartingWithABrace() {
		assertTrue(ServerBaseUtil.isJson("{\"wkid\":4547}"));
		assertFalse(ServerBaseUtil.isJson("4547"));
		assertFalse(ServerBaseUtil.isJson(null));
	}

	/** an attachment without a content type is listed; ids with a space after the comma are all deleted */
	@Test
	void attachmentWithoutContentTypeIsListedAndIdsWithSpacesAreDeleted() throws Exception {
		Path note = dir.resolve("note.txt");
		Files.write(note, "note".getBytes(StandardCharsets.UTF_8));
		AttachmentOption att = new AttachmentOption();
		att.layerId = 0;
		att.objectId = 3;
		att.filename = note.toString();
		att.name = "note.txt";
		// stored without a content type, as rows written by other tools may be
		att.ContentType = null;
		int a = server.addAttachment(att).addAttachmentResult.objectId;
		int b = server.addAttachment(att).addAttachmentResult.objectId;
		assertEquals(2, server.attachmentsInfo(att).attachmentInfos.size());
		att.attachmentIds = a + ", " + b;
		assertEquals(2, server.deleteAttachment(att).deleteAttachmentResults.stream().filter(r -> r.success).count());
		assertTrue(server.attachmentsInfo(att).attachmentInfos.isEmpty());
	}

	/** an A3 print whose extra features hold an envelope: the envelope is left out, the print made */
	@Test
	void printA3WithAnEnvelopeFeature() throws Exception {
		Files.createDirectories(work.resolve("template"));
		Files.write(work.resolve("template").resolve("a3.mxd"), "map Template".getBytes(StandardCharsets.UTF_8));
		PrintOption print = new PrintOption();
		print.templateName = "a3.mxd";
		print.format = "png";
		print.paperSize = "A3";
		print.dpi = 10;
		print.featureInfo = "[{\"geometry\":{\"xmin\":0,\"ymin\":0,\"xmax\":10,\"ymax\":10},"
				+ "\"symbol\":{\"type\":\"esriSFS\",\"style\":\"esriSFSSolid\",\"color\":[255,0,0,255]}}]";
		File printed = new File(server.print(print));
		// A3 is 42 x 29.7 cm: at 10 dpi 165 x 116 pixels
		assertEquals(165, ImageIO.read(printed).getWidth());
		assertEquals(116, ImageIO.read(printed).getHeight());
	}

	/** a document that cannot be connected: Start says so, and the pool leaves the instance out */
	@Test
	void startFailsOnAMissingDocument() {
		assertFalse(new ArcGisServer().Start(dir.resolve("none.map").toString(), work.toString(), "http://127.0.0.1/map"));
	}
}
