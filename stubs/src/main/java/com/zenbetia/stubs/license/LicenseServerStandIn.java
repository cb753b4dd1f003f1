package com.zenbetia.stubs.license;

import com.zenbetia.stubs.gisserver.FramedServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server that the program's licence client (LSClient) talks to. It speaks the
 * same framing as the GIS server stand-in and always refuses: every command, the server test included,
 * gets status "001", the 10-character field, then a refusal text. It holds no keys and grants nothing.
 * Start: java -cp stubs/target/classes com.zenbetia.stubs.license.LicenseServerStandIn [port]   (default 12000)
 */
public class LicenseServerStandIn extends FramedServer {
	static final String REFUSAL = "0010000000000refused by the licence server stand-in";

	public LicenseServerStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected byte[] answer(byte[] request) {
		return REFUSAL.getBytes(StandardCharsets.US_ASCII);
	}

	public static void main(String[] args) throws IOException {
		LicenseServerStandIn server = new LicenseServerStandIn(portArg(args, 12000));
		System.out.println("Licence server stand-in on 127.0.0.1:" + server.getPort());
		server.serve();
	}
}
