/*
 * Checks that MapGisServer turns each call into a request to a local GIS server and reads the
 * reply back. A RecordingGisServer keeps the UTF-8 text of every request it answers, and started()
 * points a MapGisServer at that server's port. Each test then calls one server method and inspects
 * gis.last(), the newest request, for the XML element its option should have produced. Every test
 * owns its own GIS server, which try-with-resources closes at the end.
 */
package com.zenbetia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.stubs.gisserver.GisServerStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MapGisServer forwarding its jobs to the stand-in GIS server through the GIS client.
 */
class MapGisServerTest {

	/** The stand-in GIS server, keeping each request it gets. */
	static class RecordingGisServer extends GisServerStandIn {
		/**
		 * Grows by one entry per request answered, in arrival order, so the last entry is the
		 * request sent by the latest server call.
		 */
		final List<String> requests = new ArrayList<String>();

		RecordingGisServer() throws IOException {
			// Port 0 goes to the base class, and started() reads back the port actually used with
			// getPort().
			super(0);
		}

		@Override
		protected byte[] answer(byte[] request) {
			// Recorded before the base class answers, so the request is kept even if building the
			// answer fails.
			requests.add(new String(request, StandardCharsets.UTF_8));
			return super.answer(request);
		}

		String last() {
			// Throws IndexOutOfBoundsException when no request has arrived yet, which fails the
			// test instead of matching against nothing.
			return requests.get(requests.size() - 1);
		}
	}

	private static MapGisServer started(RecordingGisServer gis, Path work) {
		// The GIS server is started first so that its port is known and served before
		// MapGisServer.Start runs, which must return true.
		gis.start();
		MapGisServer server = new MapGisServer("city");
		server.setAddr("127.0.0.1");
		server.setPort(gis.getPort());
		assertTrue(server.Start(work.resolve("city.map").toString(), work.toString(), "http://127.0.0.1/map"));
		return server;
	}

	@Test
	void mapServiceIdentifyFindAndQueryGoThroughTheGisClient(@TempDir Path work) throws Exception {
		try (RecordingGisServer gis = new RecordingGisServer()) {
			MapGisServer server = started(gis, work);
			assertTrue(server.test());

			MapServerResponse map = server.mapService();
			assertEquals("city", map.mapName);
			assertEquals("mapgis K9 Server", map.description);
			assertEquals(21420, map.spatialReference.wkid);

			IdentifyOption identify = new IdentifyOption();
			identify.geometryType = "esriGeometryEnvelope";
			identify.geometry = "{\"xmin\":1,\"ymin\":2,\"xmax\":3,\"ymax\":4}";
			assertTrue(server.identify(identify).results.isEmpty());
			assertTrue(gis.last().startsWith("<IdentifyOpr>"), gis.last());
			// The envelope geometry type name is sent as the number 1 in the geometryType element.
			assertTrue(gis.last().contains("<geometryType>1</geometryType>"), gis.last());

			FindOption find = new FindOption();
			find.searchText = "main street";
			assertTrue(server.find(find).results.isEmpty());
			assertTrue(gis.last().contains("<searchText>main street</searchText>"), gis.last());

			QueryOption query = new QueryOption();
			query.layerId = 3;
			query.returnCountOnly = true;
			// With returnCountOnly set, the response carries count, here 0, rather than features.
			assertEquals(Integer.valueOf(0), server.query(query).count);
			assertTrue(gis.last().contains("<layerID>3</layerID>"), gis.last());
		}
	}

	@Test
	void placeSearchSendsTheCallersLayerCode(@TempDir Path work) throws Exception {
		try (RecordingGisServer gis = new RecordingGisServer()) {
			MapGisServer server = started(gis, work);
			LocDataQueryOption opt = new LocDataQueryOption();
			opt.text = "park";
			opt.layerCode = "JS";
			assertNotNull(server.locDataQuery(opt));
			assertTrue(gis.last().contains("<layerCode>JS</layerCode>"), gis.last());
			opt.layerCode = null;
			server.locDataQuery(opt);
			// With no layer code given, the request falls back to ROADLINE, LOCLIB and LOCREG
			// joined by commas.
			assertTrue(gis.last().contains("<layerCode>ROADLINE,LOCLIB,LOCREG</layerCode>"), gis.last());
		}
	}

	/** a burst given by its layer and object ids alone, without a geometry, is still searched */
	@Test
	void accidentByIdsWithoutGeometry(@TempDir Path work) throws Exception {
		try (RecordingGisServer gis = new RecordingGisServer()) {
			MapGisServer server = started(gis, work);
			AccidentOption opt = new AccidentOption();
			opt.layerId = "3";
			opt.objectId = "12";
			// No geometry is set, so the ids alone reach the request, and the assertion checks
			// that objectId 12 is sent.
			assertNotNull(server.accident(opt));
			assertTrue(gis.last().contains("<objectId>12</objectId>"), gis.last());
		}
	}
}
