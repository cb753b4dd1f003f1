/*
 * Starts the server on a free port with a single Map.Config item, "gallery", pointing at the
 * PostgreSQL database where PipeGalleryTest loads its tunnel, and calls that service's three
 * drawing routes. The transect and longitudinal-section replies carry tagged text in "result",
 * checked for frame annotations, pipe diameter and net name. The 3D view writes a .p3d file whose
 * href is fetched and parsed. Once the tests end, the server stops, the system properties are
 * restored and the tunnel is dropped.
 */
package com.zenbetia.server.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.server.analyse.pipegallery.PipeGalleryTest;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The utility-tunnel drawings over HTTP on the server's own start, on the tiny tunnel of
 * PipeGalleryTest (a pipe along x from 0 to 20, frames GJ1 at x=5 and GJ2 at x=15).
 */
class PipeGalleryRoutesTest {

	@TempDir
	static java.nio.file.Path home;

	static Properties properties;
	static ServerMain main;
	static String base;
	static HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		PipeGalleryTest.loadTunnel();
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/Map.Config"), ("<MapConfig><MapItem><name>gallery</name><mapdoc></mapdoc><dsnlogpsw>postgresql:"
				+ TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME + ":" + TestDb.USER + ":" + TestDb.PASSWORD
				+ "</dsnlogpsw></MapItem></MapConfig>").getBytes(StandardCharsets.UTF_8));
		int port;
		// A free port is found by binding port 0 and releasing it before the server starts.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The system properties are copied here and restored in stop.
		properties = (Properties) System.getProperties().clone();
		main = new ServerMain();
		main.start(home.toString(), port);
		base = "http://127.0.0.1:" + port;
	}

	@AfterAll
	static void stop() throws Exception {
		main.stop();
		System.setProperties(properties);
		PipeGalleryTest.dropTunnel();
	}

	static String fetch(String url) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	/** a drawing route called with geometry1, geometry2 and a 450 × 450 sheet */
	static JSONObject draw(String route, String geometry1, String geometry2, String grpName) throws Exception {
		// Every drawing uses a 450 × 450 sheet; the geometries and the group name are URL-encoded
		// because they hold braces, commas and Chinese text.
		return new JSONObject(fetch(base + "/rest/services/NetServer/gallery/" + route + "?width=450&height=450&geometry1="
				+ URLEncoder.encode(geometry1, StandardCharsets.UTF_8) + "&geometry2=" + URLEncoder.encode(geometry2, StandardCharsets.UTF_8)
				+ "&grpName=" + URLEncoder.encode(grpName, StandardCharsets.UTF_8)));
	}

	@Test
	void transectSectionAnd3DFile() throws Exception {
		// A cut across the tunnel at x=6, just past GJ1 at x=5, is expected to be annotated with
		// that frame and to contain a 300 diameter pipe of the test net.
		String cut = draw("pipeGalleryTransect", "{x:6,y:-3}", "{x:6,y:3}", "横断面图").getString("result");
		assertTrue(cut.contains("<ann>管架GJ1</ann>"), cut);
		assertEquals(12, PipeGalleryTest.lxy(cut, "管架").size());
		String pipe = cut.substring(cut.indexOf("<管线断面>"));
		assertTrue(pipe.contains("<管径>300</管径>") && pipe.contains("<NetName>" + PipeGalleryTest.NET + "</NetName>"), pipe);

		// The section from x=5 to x=15 spans both frames, so the annotation names GJ1 and GJ2, and
		// 24 frame entries are found instead of the cut's 12.
		String along = draw("pipeGalleryVsection", "{paths:[[[5,0],[15,0]]]}", "{paths:[[[10,-3],[10,3]]]}", "纵断面图").getString("result");
		assertTrue(along.contains("<ann>管架1:GJ1-管架2:GJ2</ann>"), along);
		assertEquals(24, PipeGalleryTest.lxy(along, "管架").size());

		// The 3D view uses only geometry1, the box x 2..12 by y -3..3; its file is 3d.p3d under
		// the service's output route.
		JSONObject view = draw("pipeGallery3DView", "{xmin:2,ymin:-3,xmax:12,ymax:3}", "", "");
		String href = view.getString("href");
		assertEquals(base + "/gallery/output/3d.p3d", href);
		// Lines are split on LF with an optional CR, and the line after "PipeData,1" is the
		// segment row.
		List<String> lines = Arrays.asList(fetch(href).split("\r?\n"));
		int i = lines.indexOf("PipeData,1");
		assertTrue(i >= 0, lines.toString());
		// one segment of radius 0.15, of the net with gid 1
		String[] p = lines.get(i + 1).split(",");
		// Fields are comma-separated and counted from zero, so p[7] and p[10] are the eighth and
		// eleventh.
		assertEquals(Arrays.asList("0.15", true), Arrays.asList(p[7], p[10].endsWith("/1")));
	}
}
