package com.zenbetia.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.define.server.option.ExportOption;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.map.tile.TileManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * A tile cache in the file system as TileServer and TileManager read it: conf.cdi and conf.xml,
 * tiles in exploded, compact (bundlx index) and compact v2 (bundle index) storage, and the mosaic
 * export. The caches are written here: tiles of 4 × 2 pixels (TileCols 4, TileRows 2), each of one
 * colour, at one level of resolution 1 with the origin at (0, 8).
 */
class TileServerTest {

	@TempDir
	File dir;

	private void writeConf(String storage) throws IOException {
		writeConf(storage, "<LODInfo><LevelID>3</LevelID><Scale>3780</Scale><Resolution>1</Resolution></LODInfo>");
	}

	private void writeConf(String storage, String lods) throws IOException {
		write("conf.cdi", "<EnvelopeN><XMin>0</XMin><YMin>0</YMin><XMax>12</XMax><YMax>8</YMax></EnvelopeN>");
		write("conf.xml", "<CacheInfo><TileCacheInfo><SpatialReference><WKID>4326</WKID></SpatialReference>"
				+ "<TileOrigin><X>0</X><Y>8</Y></TileOrigin><TileCols>4</TileCols><TileRows>2</TileRows><DPI>96</DPI>"
				+ "<LODInfos>" + lods + "</LODInfos>"
				+ "</TileCacheInfo><TileImageInfo><CacheTileFormat>PNG32</CacheTileFormat><CompressionQuality>0</CompressionQuality>"
				+ "<Antialiasing>false</Antialiasing></TileImageInfo><CacheStorageInfo><StorageFormat>" + storage
				+ "</StorageFormat><PacketSize>128</PacketSize></CacheStorageInfo></CacheInfo>");
	}

	private File write(String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Color color(int row, int col) {
		return new Color(40 + 60 * row, 40 + 60 * col, 200);
	}

	private static byte[] tile(int row, int col) throws IOException {
		BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 2; y++)
				img.setRGB(x, y, color(row, col).getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Tiles of rows 0–3 and columns 0–2 at level 3, in the given storage. */
	private void writeTiles(String storage) throws IOException {
		File level = new File(dir, "_alllayers/L03");
		level.mkdirs();
		if (storage.endsWith("Exploded")) {
			for (int r = 0; r < 4; r++)
				for (int c = 0; c < 3; c++) {
					File f = new File(level, String.format("R%08x/C%08x.png", r, c));
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), tile(r, c));
				}
		} else if (storage.endsWith("CompactV2")) {
			// 64-byte header, 128 × 128 entries of 8 bytes (row-major): 5-byte offset, 3-byte size
			try (RandomAccessFile bundle = new RandomAccessFile(new File(level, "R0000C0000.bundle"), "rw")) {
				long offset = 64 + 128 * 128 * 8;
				for (int r = 0; r < 4; r++)
					for (int c = 0; c < 3; c++) {
						byte[] t = tile(r, c);
						bundle.seek(64 + (r * 128 + c) * 8);
						bundle.write(le(offset, 5));
						bundle.write(le(t.length, 3));
						bundle.seek(offset);
						bundle.write(t);
						offset += t.length;
					}
			}
		} else {
			// bundlx: 16-byte header, 128 × 128 entries of 5 bytes (column-major) pointing into the
			// bundle, where a 4-byte size precedes each tile
			try (RandomAccessFile bundlx = new RandomAccessFile(new File(level, "R0000C0000.bundlx"), "rw");
					RandomAccessFile bundle = new RandomAccessFile(new File(level, "R0000C0000.bundle"), "rw")) {
				long offset = 60;
				for (int r = 0; r < 4; r++)
					for (int c = 0; c < 3; c++) {
						byte[] t = tile(r, c);
						bundlx.seek(16 + (c * 128 + r) * 5);
						bundlx.write(le(offset, 5));
						bundle.seek(offset);
						bundle.write(le(t.length, 4));
						bundle.write(t);
						offset += 4 + t.length;
					}
			}
		}
	}

	private static byte[] le(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> (8 * i));
		return b;
	}

	@ParameterizedTest
	@ValueSource(strings = { "esriMapCacheStorageModeExploded", "esriMapCacheStorageModeCompact",
			"esriMapCacheStorageModeCompactV2" })
	void tilesAreReadFromEachStorage(String storage) throws IOException {
		writeConf(storage);
		writeTiles(storage);
		// the service's document is the cache's conf.xml
		TileServer server = new TileServer("cache", new File(dir, "conf.xml").getPath());
		MapServerResponse info = server.mapService();
		assertTrue(info.singleFusedMapCache);
		assertEquals(12.0, info.fullExtent.xmax);
		assertEquals(4326, info.spatialReference.wkid);
		assertEquals("png", info.tileInfo.format);
		assertEquals(3, info.tileInfo.lods.get(0).level);

		assertArrayEquals(tile(2, 1), server.getMapTile(3, 2, 1));
		assertArrayEquals(tile(0, 2), server.getMapTile(3, 0, 2));
		assertNull(server.getMapTile(3, 5, 5));
	}

	@ParameterizedTest
	@ValueSource(strings = { "esriMapCacheStorageModeExploded", "esriMapCacheStorageModeCompact" })
	void mosaicPlacesNonSquareTilesByColumnWidthAndRowHeight(String storage) throws IOException, EcityException {
		writeConf(storage);
		writeTiles(storage);
		TileManager tiles = new TileManager(dir.getPath());
		assertTrue(tiles.ReadTileInfo());
		assertEquals("[[0, 0], [4, 3]]", java.util.Arrays.deepToString(tiles.getBoundaryTileCoords(0)));

		// x 2–10 and y 2–7 at resolution 1: columns 0–2 (4 units wide), rows 0–2 (2 units high); the service hands them on
		ExportOption option = new ExportOption();
		option.xmin = 2;
		option.ymin = 2;
		option.xmax = 10;
		option.ymax = 7;
		option.imageWidth = 8;
		option.imageHeight = 5;
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(new TileServer("cache", new File(dir, "conf.xml").getPath()).export(option).data));
		assertEquals(8, img.getWidth());
		assertEquals(5, img.getHeight());
		// pixel (px, py) is map point (2 + px, 7 - py) + half a pixel: column (2 + px) / 4, row (1 + py) / 2
		for (int py = 0; py < 5; py++)
			for (int px = 0; px < 8; px++)
				assertEquals(color((1 + py) / 2, (2 + px) / 4).getRGB(), img.getRGB(px, py), "pixel " + px + "," + py);
	}

	@Test
	void exportTakesTheLevelNearestTheAskedResolution() throws IOException, EcityException {
		// levels of resolution 100, 10 and 1; the tiles are written at level 3 (resolution 10)
		writeConf("esriMapCacheStorageModeExploded", "<LODInfo><LevelID>2</LevelID><Scale>378000</Scale><Resolution>100</Resolution></LODInfo>"
				+ "<LODInfo><LevelID>3</LevelID><Scale>37800</Scale><Resolution>10</Resolution></LODInfo>"
				+ "<LODInfo><LevelID>4</LevelID><Scale>3780</Scale><Resolution>1</Resolution></LODInfo>");
		writeTiles("esriMapCacheStorageModeExploded");
		TileManager tiles = new TileManager(dir.getPath());
		assertTrue(tiles.ReadTileInfo());
		// 8 units a pixel is nearest 10: tile (0, 0) of level 3, which covers x 0–40 and y -12–8
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(tiles.export(0, -12, 40, 8, 5, 2)));
		for (int py = 0; py < 2; py++)
			for (int px = 0; px < 5; px++)
				assertEquals(color(0, 0).getRGB(), img.getRGB(px, py), "pixel " + px + "," + py);
	}
}
