package com.zenbetia.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.define.map.MetadataInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The document pool opens a stand-in map description (ArcObjects stand-in in stubs/) and hands
 * each document to one user at a time.
 */
class DocumentManagerTest {

	@TempDir
	Path dir;

	@Test
	void poolOpensTheDocumentAndReadsItsLayers() throws Exception {
		Path desc = dir.resolve("doc.map");
		Files.write(desc, String.join("\n", "map Network", "description doc test", "wkid 4547", "info Author me",
				"layer 0 Valves point", "feature 5 5", "layer 1 Pipes polyline", "feature 0 0, 20 10")
				.getBytes(StandardCharsets.UTF_8));
		DocumentManager pool = new DocumentManager();
		pool.setMinDocNum(1);
		pool.setMaxDocNum(2);
		pool.setDocPath(desc.toString());
		pool.LoadDocument();

		Document doc = pool.GetFreeDocument();
		MetadataInfo meta = doc.GetMetadataInfo();
		assertEquals("Network", meta.mapName);
		assertEquals("doc test", meta.description);
		assertEquals("me", meta.documentInfo.Author);
		assertEquals(2, meta.layers.size());
		assertEquals("Pipes", meta.layers.get(1).name);
		assertEquals(4547, meta.spatialReference.wkid);
		assertEquals(20, meta.fullExtent.xmax);
		assertEquals(desc.toString(), doc.GetDocumentFilename());

		// the first is busy: a second is opened; freed, the first is handed out again
		Document second = pool.GetFreeDocument();
		assertNotSame(doc, second);
		pool.FreeDocument(doc);
		assertSame(doc, pool.GetFreeDocument());
		// both busy: a waiter gets the first as soon as it is freed
		CompletableFuture<Document> waiter = CompletableFuture.supplyAsync(pool::GetFreeDocument);
		Thread.sleep(300);
		long freed = System.currentTimeMillis();
		pool.FreeDocument(doc);
		assertSame(doc, waiter.get());
		assertTrue(System.currentTimeMillis() - freed < 1000);
	}
}
