package com.zenbetia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.EsriUnits;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ArcGisServer started on a stand-in map description (ArcObjects stand-in in stubs/).
 */
class ArcGisServerTest {

	@TempDir
	Path dir;

	@Test
	void startGivesMetadataAndIdentifyFindsTheFeatureUnderThePoint() throws Exception {
		Path desc = dir.resolve("pipes.map");
		Files.write(desc, String.join("\n",
				"map Pipes",
				"description test network",
				"wkid 4547",
				"info Title Pipe map",
				"layer 0 Valves point",
				"field CODE string Code",
				"field DIAM double Diameter",
				"display CODE",
				"feature 10 10 ; CODE=V1 ; DIAM=100",
				"feature 50 50 ; CODE=V2 ; DIAM=200",
				"layer 1 Pipes polyline",
				"field MATERIAL string",
				"feature 0 0, 100 120 ; MATERIAL=PE").getBytes(StandardCharsets.UTF_8));
		ArcGisServer server = new ArcGisServer();
		assertTrue(server.Start(desc.toString(), dir.toString(), "http://127.0.0.1/arcgis/rest/services/pipes"));

		MapServerResponse meta = server.mapService();
		assertEquals("Pipes", meta.mapName);
		assertEquals("test network", meta.description);
		assertEquals("Pipe map", meta.documentInfo.Title);
		assertEquals(2, meta.layers.size());
		assertEquals("Valves", meta.layers.get(0).name);
		assertEquals(1, meta.layers.get(1).id);
		assertEquals(0, meta.fullExtent.xmin);
		assertEquals(120, meta.fullExtent.ymax);
		assertEquals(4547, meta.spatialReference.wkid);
		assertEquals(EsriUnits.ESRI_METERS, meta.units);
		assertTrue(new File(dir.toFile(), "output").isDirectory());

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
		assertEquals(0, result.layerId);
		assertEquals("Valves", result.layerName);
		assertEquals("V1", result.value);
		assertEquals("Code", result.displayFieldName);
		assertEquals(EsriGeometryType.ESRI_GEOMETRY_POINT, result.geometryType);
		Map<String, String> attributes = new HashMap<String, String>();
		for (AttributeValue a : result.attributes) {
			attributes.put(a.key, a.value);
		}
		assertEquals("V1", attributes.get("CODE"));
		assertEquals("100.0", attributes.get("DIAM"));
		assertEquals("1", attributes.get("OBJECTID"));
	}
}
