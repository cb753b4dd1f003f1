/*
 * Exercises OpenGisServer end to end against a PostGIS test database and a map description written
 * to a temporary directory. openMap() recreates the og_valve table and writes a 20×10 PNG. It then
 * writes a .hmap file with a point layer over that table (index 0) and an image layer over the PNG
 * (index 1), and opens one shared server. The tests describe, render, edit, query, identify and
 * find through that server. Rows added by one test stay in the table, so each test adds features
 * under its own name prefix and filters by it. Two tests open further maps, one in a second
 * description format and one over a polygon table.
 */
package com.zenbetia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.define.server.option.ExportOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OpenGisServer on a .hmap map description made here: a PostGIS point layer (its fields come from
 * a table in the test database) and an image layer.
 */
class OpenGisServerTest {

	@TempDir
	static Path dir;

	/**
	 * Shared by every test, so edits made through it persist in og_valve for the rest of the
	 * class.
	 */
	static OpenGisServer server;

	@BeforeAll
	static void openMap() throws Exception {
		try (Connection cx = DriverManager.getConnection("jdbc:postgresql://" + TestDb.HOST + ":" + TestDb.PG_PORT + "/" + TestDb.NAME,
				TestDb.USER, TestDb.PASSWORD); Statement st = cx.createStatement()) {
			// Dropping first removes rows left by an earlier run, so counts and name filters see
			// only this run's features.
			st.execute("DROP TABLE IF EXISTS og_valve");
			// The quoted Chinese column checks that non-ASCII field names reach layer fields and
			// find; the Point geometry with SRID 4326 makes layer 0 a point layer in degrees.
			st.execute("CREATE TABLE og_valve (gid serial PRIMARY KEY, name varchar(40), \"名称\" varchar(20), diameter integer, geom geometry(Point,4326))");
		}
		File image = dir.resolve("scan.png").toFile();
		// A blank 20×10 RGB image is enough to give the file layer something to draw.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", image);
		// Placeholders in order are the layer name, the editable flag, DataSourceType, the
		// DataSource content and the style memento. The valves layer gets postgis and the database
		// block, while the scan layer gets file and the image path.
		String layer = "<Layer name=\"%s\" visible=\"true\" editable=\"%s\" minScale=\"0\" maxScale=\"0\" fatherLayer=\"\">"
				+ "<fullExtent xmin=\"114\" xmax=\"115\" ymin=\"30\" ymax=\"31\"/><Charset>UTF-8</Charset>"
				+ "<DataSourceType>%s</DataSourceType><DataSource>%s</DataSource>"
				+ "<Style><content iD=\"ogc.style.sld\" memento=\"%s\"/></Style></Layer>";
		String db = "<host>" + TestDb.HOST + "</host><port>" + TestDb.PG_PORT + "</port><user>" + TestDb.USER + "</user><pwd>"
				+ TestDb.PASSWORD + "</pwd><database>" + TestDb.NAME + "</database><schema>public</schema><typeName>og_valve</typeName>";
		String hmap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<HopeMap:Map xmlns:HopeMap=\"http://www.mapvendor.example\" version=\"1.0\" name=\"valves\">"
				+ "<wkid>4326</wkid><AntiAlias>true</AntiAlias><BackgroundColor r=\"255\" g=\"255\" b=\"255\"/>"
				+ "<InitialExtent xmin=\"114\" xmax=\"115\" ymin=\"30\" ymax=\"31\"/><Layers>"
				+ String.format(layer, "valves", "true", "postgis", db, "point")
				+ String.format(layer, "scan", "false", "file", "<typeName>" + image.getPath() + "</typeName>", "")
				+ "</Layers></HopeMap:Map>";
		Path map = dir.resolve("valves.hmap");
		Files.write(map, hmap.getBytes(StandardCharsets.UTF_8));
		server = new OpenGisServer(null, map.toString());
	}

	@Test
	void mapServiceAndLayerDescribeTheMapAndTheTableFields() {
		MapServerResponse map = server.mapService();
		assertEquals("valves", map.mapName);
		// Layer order follows the Layers element, which makes 0 the table layer and 1 the image
		// layer in later tests.
		assertEquals("valves,scan", map.layers.stream().map(l -> l.name).collect(Collectors.joining(",")));
		assertEquals(114, map.fullExtent.xmin, 1e-9);

		LayerResponse layer = server.getLayer(0);
		assertEquals("esriGeometryPoint", layer.geometryType.value());
		List<String> fields = layer.fields.stream().map(f -> f.name + ":" + f.length).collect(Collectors.toList());
		// Worked mapping: the gid serial key is reported as OBJECTID with length 8, varchar(40)
		// and varchar(20) give 40 and 20, and integer diameter gives 0. The geom column is not
		// listed as a field.
		assertEquals(List.of("OBJECTID:8", "name:40", "名称:20", "diameter:0"), fields);
	}

	@Test
	void exportGivesPngOfTheAskedSize() throws Exception {
		// The PNG must be exactly imageWidth by imageHeight, 200×150, at both 96 and 300 dpi, so
		// dpi must not change the pixel size.
		for (int dpi : new int[] { 96, 300 }) {
			ExportOption option = exportOption(null);
			option.dpi = dpi;
			ExportResponse response = server.export(option);
			BufferedImage png = ImageIO.read(new ByteArrayInputStream(response.data));
			assertEquals(200, png.getWidth());
			assertEquals(150, png.getHeight());
		}
	}

	/** A layer definition for the image layer is not a feature filter; the image still comes. */
	@Test
	void exportWithLayerDefinitionOnTheImageLayerStillGivesAnImage() {
		// Layer 1 in this definition is the scan image layer, whose file data source has no name
		// column.
		ExportResponse response = server.export(exportOption("1:name='x'"));
		assertNotNull(response.data);
	}

	@Test
	void addedFeaturesAreQueriedByWhereClauseAndCounted() {
		applyEditsResponse edits = add("[{\"geometry\":{\"x\":114.5,\"y\":30.5},\"attributes\":{\"name\":\"V-1\",\"diameter\":300}},"
				+ "{\"geometry\":{\"x\":114.6,\"y\":30.6},\"attributes\":{\"name\":\"V-2\",\"diameter\":100}}]");
		assertEquals(2, edits.addResults.size());
		assertTrue(edits.addResults.get(0).success);

		QueryOption option = new QueryOption();
		// The comparison and LIKE both go through to the table; V-2 has diameter 100 and is
		// excluded, leaving V-1 alone.
		option.where = "diameter > 200 AND name LIKE 'V-%'";
		option.outFields = "*";
		option.returnGeometry = true;
		QueryResponse response = server.query(option);
		assertEquals(1, response.features.size());
		assertEquals("V-1", value(response.features.get(0).attributes, "name"));
		// The OBJECTID attribute must equal the object id the add returned.
		assertEquals(String.valueOf(edits.addResults.get(0).objectId), value(response.features.get(0).attributes, "OBJECTID"));
		assertEquals(114.5, response.features.get(0).geometry.getPoints().get(0).getX(), 1e-9);

		option.returnCountOnly = true;
		option.where = "name IN ('V-1','V-2')";
		// The count is 2 only because no other test adds features named V-1 or V-2 to the shared
		// table.
		assertEquals(2, server.query(option).count.intValue());

		option.returnCountOnly = false;
		option.where = "name = 'V-1'";
		// EPSG:3857 reprojects from 4326: x = 6378137 × 114.5 × π/180 ≈ 12746081.7 metres, and
		// latitude 30.5 gives y ≈ 3567983.5.
		option.outSR = 3857;
		Point inMetres = server.query(option).features.get(0).geometry.getPoints().get(0);
		assertEquals(12746081.7, inMetres.getX(), 0.1);
		assertEquals(3567983.5, inMetres.getY(), 0.1);
	}

	@Test
	void updatedFeatureIsQueriedWithItsNewValues() {
		int id = add("[{\"geometry\":{\"x\":114.3,\"y\":30.3},\"attributes\":{\"name\":\"U-1\",\"diameter\":150}}]").addResults.get(0).objectId;
		applyEditsOption option = new applyEditsOption();
		option.layerId = 0;
		// The id returned by the add selects the row through the OBJECTID attribute, and name and
		// diameter are replaced.
		option.updates = "[{\"geometry\":{\"x\":114.3,\"y\":30.3},\"attributes\":{\"OBJECTID\":" + id + ",\"name\":\"U-2\",\"diameter\":200}}]";
		assertTrue(server.applyEditsOfLayer(option).updateResults.get(0).success);

		QueryOption query = new QueryOption();
		query.where = "name = 'U-2'";
		query.outFields = "*";
		QueryResponse response = server.query(query);
		assertEquals(1, response.features.size());
		// Attribute values come back as strings, so the integer 200 is compared as "200".
		assertEquals("200", value(response.features.get(0).attributes, "diameter"));
	}

	@Test
	void identifyAndFindReachAnAddedFeature() {
		// H-7 is the only feature in the table with 名称 set, and its point lies apart from the
		// other tests' points.
		add("[{\"geometry\":{\"x\":114.9,\"y\":30.9},\"attributes\":{\"name\":\"H-7\",\"名称\":\"消火栓\"}}]");

		IdentifyOption identify = new IdentifyOption();
		identify.geometry = "{\"x\":114.901,\"y\":30.899}";
		identify.layers = "all";
		identify.tolerance = 3;
		identify.xmin = 114;
		identify.xmax = 115;
		identify.ymin = 30;
		identify.ymax = 31;
		// One degree spread over 1000 pixels makes a pixel 0.001 degrees, so the clicked point,
		// 0.001 off (114.9, 30.9) in each axis, lies about one pixel away, within the tolerance of
		// 3.
		identify.imageWidth = 1000;
		identify.imageHeight = 1000;
		IdentifyResponse hits = server.identify(identify);
		assertEquals(1, hits.results.size());
		assertEquals("H-7", value(hits.results.get(0).attributes, "name"));
		// A definition on layer 0 filters identify; no feature is named H-8, so the same click now
		// finds nothing.
		identify.layerDefs = "0:name = 'H-8'";
		assertEquals(0, server.identify(identify).results.size());

		FindOption find = new FindOption();
		find.searchText = "火";
		// contains makes this a substring search, so the single character 火 matches 消火栓 in the 名称
		// field of layer 0.
		find.contains = true;
		find.searchFields = "名称";
		find.layers = "0";
		FindResponse found = server.find(find);
		assertEquals(1, found.results.size());
		assertEquals("H-7", value(found.results.get(0).attributes, "name"));
	}

	@Test
	void opensAUDigMapDescriptionToo() throws Exception {
		// The SLD is XML-escaped because it sits inside a memento attribute.
		String sld = "&lt;StyledLayerDescriptor&gt;&lt;NamedLayer&gt;&lt;UserStyle&gt;&lt;Name&gt;valves&lt;/Name&gt;"
				+ "&lt;/UserStyle&gt;&lt;/NamedLayer&gt;&lt;/StyledLayerDescriptor&gt;";
		// This format carries the table, database and credentials inside iD and the
		// percent-encoded catalogRef rather than separate elements. The test expects wkid 4326,
		// which appears only in the viewport bounds' coordinate system.
		String umap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><map name=\"valves-udig\">"
				+ "<viewportModelInternal bounds=\"114,115,30,31@GEOGCS[&quot;WGS 84&quot;,AUTHORITY[&quot;EPSG&quot;,&quot;4326&quot;]]\"/>"
				+ "<contextModel><layers name=\"valves\" iD=\"jdbc.postgis://" + TestDb.USER + "@" + TestDb.HOST + ":" + TestDb.PG_PORT + "/"
				+ TestDb.NAME + "#og_valve\" catalogRef=\"host%0Dpasswd%2Fvalue%3D" + TestDb.PASSWORD + "%0Dschema%2Fvalue%3Dpublic%0D;\">"
				+ "<styleBlackboard><styleEntries iD=\"net.refractions.udig.style.sld\" memento=\"" + sld + "\"/></styleBlackboard>"
				+ "</layers></contextModel></map>";
		Path map = dir.resolve("valves.umap");
		Files.write(map, umap.getBytes(StandardCharsets.UTF_8));
		OpenGisServer udig = new OpenGisServer(null, map.toString());
		assertEquals("valves-udig", udig.mapService().mapName);
		assertEquals(4326, udig.mapService().spatialReference.wkid);
		assertEquals("esriGeometryPoint", udig.getLayer(0).geometryType.value());
	}

	/** a polygon's hole comes back as a ring after its outer ring */
	@Test
	void queriedPolygonKeepsItsHole() throws Exception {
		try (Connection cx = DriverManager.getConnection("jdbc:postgresql://" + TestDb.HOST + ":" + TestDb.PG_PORT + "/" + TestDb.NAME,
				TestDb.USER, TestDb.PASSWORD); Statement st = cx.createStatement()) {
			st.execute("DROP TABLE IF EXISTS og_zone");
			// A fresh polygon table with the same SRID, recreated on each run.
			st.execute("CREATE TABLE og_zone (gid serial PRIMARY KEY, name varchar(40), geom geometry(Polygon,4326))");
		}
		Path map = dir.resolve("zones.hmap");
		// Reuses the hmap written in openMap() and changes only the table name, so this test
		// depends on openMap() having run.
		Files.write(map, Files.readString(dir.resolve("valves.hmap")).replace("og_valve", "og_zone").getBytes(StandardCharsets.UTF_8));
		OpenGisServer zones = new OpenGisServer(null, map.toString());
		applyEditsOption edits = new applyEditsOption();
		edits.layerId = 0;
		edits.adds = "[{\"geometry\":{\"rings\":[[[114,30],[114,31],[115,31],[115,30],[114,30]],"
				+ "[[114.4,30.4],[114.6,30.4],[114.6,30.6],[114.4,30.4]]]},\"attributes\":{\"name\":\"Z\"}}]";
		assertTrue(zones.applyEditsOfLayer(edits).addResults.get(0).success);

		QueryOption option = new QueryOption();
		option.where = "name = 'Z'";
		option.returnGeometry = true;
		Polygon zone = (Polygon) zones.query(option).features.get(0).geometry;
		assertEquals(2, zone.getRings().size());
		// Ring 1, vertex 1 having x 114.6 shows that the hole comes back after the outer ring with
		// its vertex order kept.
		assertEquals(114.6, zone.getRings().get(1).getPointArray().get(1).getX(), 1e-9);
	}

	/** a layer id the map does not have is passed over, not a failed export */
	@Test
	void exportShowingAnUnknownLayerIdStillGivesAnImage() {
		ExportOption option = exportOption(null);
		// Layer 7 does not exist in the two-layer map, and layer 0 is shown alongside it.
		option.layers = "show:0,7";
		assertNotNull(server.export(option).data);
	}

	/**
	 * Covers the map's full extent, 114–115 by 30–31, at 200×150 pixels; callers change dpi or
	 * layers afterwards.
	 */
	private static ExportOption exportOption(String layerDefs) {
		ExportOption option = new ExportOption();
		option.format = "png";
		option.imageWidth = 200;
		option.imageHeight = 150;
		option.dpi = 96;
		option.xmin = 114;
		option.xmax = 115;
		option.ymin = 30;
		option.ymax = 31;
		option.layerDefs = layerDefs;
		return option;
	}

	/**
	 * Every add goes to layer 0, the og_valve table, through the shared server.
	 */
	private static applyEditsResponse add(String features) {
		applyEditsOption option = new applyEditsOption();
		option.layerId = 0;
		option.adds = features;
		return server.applyEditsOfLayer(option);
	}

	/**
	 * Returns the first attribute with that key, or null when there is none, so assertEquals
	 * against an expected string then fails.
	 */
	private static String value(List<AttributeValue> attributes, String key) {
		for (AttributeValue a : attributes) {
			if (a.key.equals(key)) {
				return a.value;
			}
		}
		return null;
	}
}
