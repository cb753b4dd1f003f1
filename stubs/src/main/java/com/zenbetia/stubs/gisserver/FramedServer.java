package com.zenbetia.stubs.gisserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in support (not the product's code): a TCP server on 127.0.0.1 that speaks the framing of the
 * outside GIS server and licence server. One request per connection: a 4-byte little-endian length and
 * the payload come in; a 4-byte little-endian length and the answer go out, then the connection is closed.
 * Connections are served one after another.
 */
public abstract class FramedServer implements Closeable {
	private final ServerSocket socket;

	/** Binds 127.0.0.1 at the port; port 0 takes any free port (see getPort). */
	protected FramedServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Serves on a daemon thread and returns at once. */
	public FramedServer start() {
		Thread t = new Thread(this::serve, getClass().getSimpleName() + ":" + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** Serves until close() is called. */
	public void serve() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] len = new byte[4];
				in.readFully(len);
				byte[] request = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(request);
				byte[] reply = answer(request);
				OutputStream out = s.getOutputStream();
				out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(reply.length).array());
				out.write(reply);
				out.flush();
			} catch (IOException e) {
				// a broken connection ends that request only; a closed server socket ends the loop
			}
		}
	}

	/** The answer to one request payload. */
	protected abstract byte[] answer(byte[] request);

	@Override
	public void close() throws IOException {
		socket.close();
	}

	protected static int portArg(String[] args, int defaultPort) {
		return args.length > 0 ? Integer.parseInt(args[0]) : defaultPort;
	}
}
