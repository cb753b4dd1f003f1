/*
 * Drives GisServerClient and LSClient over local sockets against small servers built with port 0,
 * whose real port is read back through getPort. One test answers every request with a failing
 * PwReturn and checks that the client turns the code into text from GisErrAndOper.xml. Another
 * checks that a connection test creates the log folder. The last checks that the licence client
 * reports a refusal from each call it makes.
 */
package com.zenbetia.gisserver.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.gisserver.client.serialdefine.FindOpr;
import com.zenbetia.stubs.gisserver.FramedServer;
import com.zenbetia.stubs.gisserver.GisServerStandIn;
import com.zenbetia.stubs.license.LicenseServerStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GIS socket client against the stand-in servers of the stubs module.
 */
class GisServerClientTest {

	/**
	 * Points a new client at whatever port the server reports. Every other client setting keeps
	 * its default.
	 */
	private static GisServerClient clientOf(FramedServer server) {
		GisServerClient client = new GisServerClient();
		client.setGisPort(server.getPort());
		return client;
	}

	@Test
	void failedRequestTakesItsErrorTextFromTheCodeTable(@TempDir Path dir) throws Exception {
		// the client reads <errDescDir>\GisErrAndOper.xml
		Path descDir = dir.resolve("program");
		// The table maps operation ids and numeric error codes to text. Error id 7 matches the
		// code the server returns below.
		Files.write(Path.of(descDir + "\\GisErrAndOper.xml"), ("<Codes><OperCode id=\"GVP_QueryOper.Find\" value=\"find\"/>"
				+ "<ErrCode id=\"7\" value=\"layer not found\"/></Codes>").getBytes(StandardCharsets.UTF_8));
		try (FramedServer server = new FramedServer(0) {
			@Override
			protected byte[] answer(byte[] request) {
				// Flag 0 marks the request as failed, so Find yields null. The result then keeps
				// code 7, and its text comes from the table rather than from errmsg.
				return "<PwReturn><flag>0</flag><code>7</code><errmsg>x</errmsg><fName></fName></PwReturn>"
						.getBytes(StandardCharsets.UTF_8);
			}
		}) {
			server.start();
			GisServerClient client = new GisServerClient();
			client.setErrDescDir(descDir.toString());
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
			// The licence server refuses, so each call below returns false or null. The last error
			// text is expected to mention the refusal.
			assertFalse(ls.TestServer());
			assertFalse(ls.AppIsValid("zenbetia"));
			assertNull(ls.GetAppModel("zenbetia"));
			assertFalse(ls.Login("key", 1));
			assertTrue(ls.GetLastErrCode().contains("refused"), ls.GetLastErrCode());
		}
	}
}
