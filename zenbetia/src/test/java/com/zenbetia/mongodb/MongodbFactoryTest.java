/*
 * Starts one in-process mongo-java-server for the class, with a user and password, and opens a
 * workspace on it through MongodbFactory. Both tests share that workspace, and the server is shut
 * down once they have all run. Documents go to the collection "docs" and files to "photos", so the
 * two tests do not see each other's data and may run in either order.
 */
package com.zenbetia.mongodb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.zenbetia.mongodb.DBCollection.IDBCollectionClass;
import com.zenbetia.mongodb.DBCollection.IDBFile;
import com.zenbetia.mongodb.DBCollection.bean.GridFileEntry;
import com.zenbetia.mongodb.DBCollection.bean.PageEntry;
import com.zenbetia.mongodb.config.MongoDBConfig;
import com.zenbetia.stubs.mongo.MongoStandIn;

import de.bwaldvogel.mongo.MongoServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MongoDB document and file store through MongodbFactory, signed in to mongo-java-server on
 * 127.0.0.1 (the stand-in launcher's backend, started in this process).
 */
class MongodbFactoryTest {

	static MongoServer server;
	static IMongodbWorkSpace ws;

	@BeforeAll
	static void start() {
		// Port 0 lets the system pick a free port, which is read back from getLocalAddress. The
		// user and password given here must match those set on the config.
		server = MongoStandIn.start(0, "zb", "secret");
		MongoDBConfig config = new MongoDBConfig();
		config.setServerList(Arrays.asList("127.0.0.1:" + server.getLocalAddress().getPort()));
		config.setDbName("zbtest");
		config.setUserName("zb");
		config.setPassword("secret");
		ws = MongodbFactory.get(config);
	}

	@AfterAll
	static void stop() {
		server.shutdownNow();
	}

	@Test
	void documentsAreWrittenFoundAndPaged() {
		IDBCollectionClass docs = ws.getDBCollectionClass("docs");
		List<DBObject> list = new ArrayList<DBObject>();
		for (int i = 1; i <= 5; i++)
			list.add(new BasicDBObject("n", i).append("kind", i % 2 == 0 ? "even" : "odd"));
		docs.insert(list);
		docs.insert(new BasicDBObject("n", 6).append("kind", "even"));
		assertEquals(6, docs.count());

		// $set changes only kind, turning n=2 from even to two. Once n=6 is removed, 5 documents
		// remain and only n=4 is even.
		docs.update(new BasicDBObject("n", 2), new BasicDBObject("$set", new BasicDBObject("kind", "two")));
		assertEquals("two", docs.findOne(new BasicDBObject("n", 2)).get("kind"));
		docs.remove(new BasicDBObject("n", 6));
		assertEquals(5, docs.findList().size());
		assertEquals(1, docs.findList(new BasicDBObject("kind", "even")).size());

		// pages count from 1: three odd documents at two a page, the second page holds the third
		PageEntry page = docs.findPageList(new BasicDBObject("kind", "odd"), 2, 2);
		assertEquals(3, page.getCount());
		assertEquals(2, page.getPageCount());
		assertEquals(1, page.getRows().size());
		// 3 odd documents at 2 a page make ceil(3/2) = 2 pages. The last page holds n=5, the third
		// in insertion order.
		assertEquals(5, page.getRows().get(0).get("n"));
	}

	@Test
	void fileIsStoredReadAndRemoved() throws IOException {
		IDBFile files = ws.getDBFileClass("photos");
		files.insertFile("f1", "valve.jpg", new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		// a second file under the same id leaves the first as it is
		files.insertFile("f1", "other.jpg", new ByteArrayInputStream(new byte[] { 9 }));

		GridFileEntry entry = files.findOneFile("f1");
		assertEquals("valve.jpg", entry.getFilename());
		// The length is the byte count of the first stream, 3, not of the second.
		assertEquals(3, entry.getLength());
		// try-with-resources closes the stored file's stream after it is read.
		try (InputStream in = entry.getIsrteam()) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}

		files.removeFile("f1");
		// A removed id gives null rather than an exception.
		assertNull(files.findOneFile("f1"));
	}
}
