package com.zenbetia.stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Launcher of the MongoDB server for runs: hands on to mongo-java-server (an in-memory MongoDB) on
 * 127.0.0.1. mongo-java-server has no sign-in, and the program's MongodbFactory always signs in
 * (SCRAM-SHA-1 with its user and password), so this backend also answers saslStart/saslContinue
 * for the one user it is started with, in any database. Nothing is written to disk.
 * Start: java -cp <stubs classes and their dependencies> com.zenbetia.stubs.mongo.MongoStandIn [port] [user] [password]
 * (defaults 27017, zenbetia, zenbetia)
 */
public class MongoStandIn extends MemoryBackend {
	/**
	 * Fixed for every sign-in, whereas a real MongoDB keeps an iteration count per user, 10000 by
	 * default.
	 */
	private static final int ITERATIONS = 4096;

	private final String user;
	private final String password;
	private final Map<Integer, String[]> conversations = new HashMap<Integer, String[]>();
	private int lastConversation;

	public MongoStandIn(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port); getLocalAddress() gives the port. */
	public static MongoServer start(int port, String user, String password) {
		MongoServer server = new MongoServer(new MongoStandIn(user, password));
		server.bind("127.0.0.1", port);
		return server;
	}

	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		try {
			if (command.equals("saslStart")) {
				return saslStart(query);
			} else if (command.equals("saslContinue")) {
				return saslContinue(query);
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return super.handleCommand(channel, database, command, query);
	}

	private synchronized Document saslStart(Document query) {
		// client-first: "n,,n=<user>,r=<client nonce>"
		String clientFirstBare = text(query).substring(3);
		Map<String, String> attrs = attributes(clientFirstBare);
		// Only SCRAM-SHA-1 is accepted, whereas a real MongoDB from 4.0 on also offers
		// SCRAM-SHA-256.
		if (!"SCRAM-SHA-1".equals(query.get("mechanism")) || !user.equals(attrs.get("n"))) {
			return refusal();
		}
		// A new random salt is made for each conversation, whereas a real MongoDB keeps one stored
		// salt per user; the client derives its key from the salt it is sent, so sign-in still
		// succeeds.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		String serverFirst = "r=" + attrs.get("r") + Base64.getEncoder().encodeToString(salt) + ",s="
				+ Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
		int id = ++lastConversation;
		conversations.put(id, new String[] { clientFirstBare, serverFirst, null });
		return reply(id, false, serverFirst);
	}

	private synchronized Document saslContinue(Document query) throws GeneralSecurityException {
		int id = ((Number) query.get("conversationId")).intValue();
		String[] conv = conversations.get(id);
		if (conv == null) {
			return refusal();
		}
		if (conv[2] != null) {
			// the client has checked the server's signature: done
			conversations.remove(id);
			return reply(id, true, "");
		}
		String clientFinal = text(query);
		String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
		String authMessage = conv[0] + "," + conv[1] + "," + withoutProof;
		byte[] salt = Base64.getDecoder().decode(attributes(conv[1]).get("s"));
		// MongoDB's SCRAM-SHA-1 password is the hex MD5 of "<user>:mongo:<password>"
		String digest = hex(MessageDigest.getInstance("MD5").digest(
				(user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
		SecretKeyFactory pbkdf2 = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] salted = pbkdf2.generateSecret(new PBEKeySpec(digest.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
		byte[] clientKey = hmac(salted, "Client Key");
		byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(clientKey);
		byte[] signature = hmac(storedKey, authMessage);
		byte[] proof = Base64.getDecoder().decode(attributes(clientFinal).get("p"));
		for (int i = 0; i < proof.length && i < signature.length; i++) {
			proof[i] ^= signature[i];
		}
		if (!Arrays.equals(MessageDigest.getInstance("SHA-1").digest(proof), storedKey)) {
			conversations.remove(id);
			return refusal();
		}
		conv[2] = "v=" + Base64.getEncoder().encodeToString(hmac(hmac(salted, "Server Key"), authMessage));
		return reply(id, false, conv[2]);
	}

	private static String text(Document query) {
		return new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> attributes(String message) {
		Map<String, String> attrs = new HashMap<String, String>();
		for (String part : message.split(",")) {
			if (part.length() > 1 && part.charAt(1) == '=') {
				attrs.put(part.substring(0, 1), part.substring(2));
			}
		}
		return attrs;
	}

	private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static Document reply(int id, boolean done, String payload) {
		Document reply = new Document("conversationId", id);
		reply.put("done", done);
		reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
		reply.put("ok", 1.0);
		return reply;
	}

	private static Document refusal() {
		Document reply = new Document("ok", 0.0);
		reply.put("errmsg", "Authentication failed.");
		reply.put("code", 18);
		return reply;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		String user = args.length > 1 ? args[1] : "zenbetia";
		String password = args.length > 2 ? args[2] : "zenbetia";
		MongoServer server = start(port, user, password);
		System.out.println("MongoDB stand-in (mongo-java-server) on " + server.getLocalAddress() + ", user " + user);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
	}
}
