package com.zenbetia.gisserver.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.gisserver.client.serialdefine.FindOpr;
import com.zenbetia.gisserver.client.serialdefine.IdentifyOpr;
import com.zenbetia.gisserver.client.serialdefine.LayerQueryOpr;
import com.zenbetia.stubs.gisserver.FramedServer;
import com.zenbetia.stubs.gisserver.GisServerStandIn;
import com.zenbetia.stubs.license.LicenseServerStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GIS socket client against the stand-in servers of the stubs module.
 */
class GisServerClientTest {

	/** The stand-in GIS server, keeping each request it gets. */
	static class RecordingGisServer extends GisServerStandIn {
		final List<String> requests = new ArrayList<String>();

		RecordingGisServer() throws IOException {
			super(0);
		}

		@Override
		protected byte[] answer(byte[] request) {
			requests.add(new String(request, StandardCharsets.UTF_8));
			return super.answer(request);
		}
	}

	private static GisServerClient clientOf(FramedServer server) {
		GisServerClient client = new GisServerClient();
		client.setGisPort(server.getPort());
		return client;
	}

	@Test
	void queriesGoOutAsXmlAndRepliesParseIntoTheirClasses() throws Exception {
		try (RecordingGisServer server = new RecordingGisServer()) {
			server.start();
			GisServerClient client = clientOf(server);
			assertEquals("R", client.SendRequest("R"));

			assertEquals(0, client.RequestMapLayerLst("city").Layer.size());

			IdentifyOpr identify = new IdentifyOpr();
			identify.geometry = "10.0,20.0";
			assertEquals(0, client.Identify("city", identify).getCount());
			String sent = server.requests.get(server.requests.size() - 1);
			assertTrue(sent.startsWith("<IdentifyOpr>"), sent);
			assertTrue(sent.contains("<mapName>city</mapName>"), sent);
			assertTrue(sent.contains("<opName>GVP_QueryOper.Identify</opName>"), sent);
			assertTrue(sent.contains("<geometry>10.0,20.0</geometry>"), sent);

			assertEquals(0, client.Find("city", new FindOpr()).getCount());
			assertEquals(0, client.LayerQuery("city", new LayerQueryOpr()).getFeatureCount());
			assertEquals(1, client.IsRequestSucc(client.TrySendRequest(new LayerQueryOpr())));
		}
	}

	@Test
	void failedRequestTakesItsErrorTextFromTheCodeTable(@TempDir Path dir) throws Exception {
		// the client reads <errDescDir>\GisErrAndOper.xml
		Files.write(Path.of(dir + "\\GisErrAndOper.xml"), ("<Codes><OperCode id=\"GVP_QueryOper.Find\" value=\"find\"/>"
				+ "<ErrCode id=\"7\" value=\"layer not found\"/></Codes>").getBytes(StandardCharsets.UTF_8));
		try (FramedServer server = new FramedServer(0) {
			@Override
			protected byte[] answer(byte[] request) {
				return "<PwReturn><flag>0</flag><code>7</code><errmsg>x</errmsg><fName></fName></PwReturn>"
						.getBytes(StandardCharsets.UTF_8);
			}
		}) {
			server.start();
			GisServerClient client = new GisServerClient();
			client.setErrDescDir(dir.toString());
			client.Init("127.0.0.1", server.getPort(), dir.toString(), false);
			assertNull(client.Find("city", new FindOpr()));
			assertEquals("7", client.getResult().RtnCode);
			assertEquals("layer not found", client.getResult().ErrDisc);
			assertEquals("find", client.GetOperDescByCode("GVP_QueryOper.Find"));
		}
	}

	@Test
	void userLogGoesIntoALogFolder(@TempDir Path dir) throws Exception {
		try (GisServerStandIn server = new GisServerStandIn(0)) {
			server.start();
			GisServerClient client = clientOf(server);
			Path logDir = dir.resolve("SysLog");
			client.setLogDir(logDir.toString());
			assertTrue(client.TestGisConn() > 0);
			assertTrue(Files.isDirectory(logDir));
		}
	}

	@Test
	void licenceStandInRefuses() throws Exception {
		try (LicenseServerStandIn server = new LicenseServerStandIn(0)) {
			server.start();
			LSClient ls = new LSClient();
			ls.SetServerPort(server.getPort());
			assertFalse(ls.TestServer());
			assertFalse(ls.AppIsValid("zenbetia"));
			assertNull(ls.GetAppModel("zenbetia"));
			assertFalse(ls.Login("key", 1));
			assertTrue(ls.GetLastErrCode().contains("refused"), ls.GetLastErrCode());
		}
	}
}
