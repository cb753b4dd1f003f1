/*
 * Loads a tile cache's settings from two XML files under basePath, serves single tiles from the
 * storage layout those settings name, and stitches tiles into images of arbitrary map extents.
 * ReadTileInfo must succeed before the other methods give useful results, because the constructor
 * leaves fullExtent and tileInfo empty and storageFormat at COMPACT. getMapTile dispatches on
 * storageFormat to one of three readers. Each reader builds a file path from level, row and column
 * and returns null when no tile is stored. export picks a level, fetches covering tiles through
 * getMapTile, merges them with ImageUtil, then crops and scales the result.
 */
package com.zenbetia.map.tile;

import com.zenbetia.define.map.Origin;
import com.zenbetia.define.map.TileInfo;
import com.zenbetia.define.map.TileLevel;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.esri.schemas.arcgis._10.EsriMapCacheStorageFormat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.coobird.thumbnailator.Thumbnails;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TileManager {
	// 文件根目录
	private String basePath;

	/**
	 * 地图范围
	 */
	private Envelope fullExtent;
	/**
	 * 地图切图信息
	 */
	private TileInfo tileInfo;

	/**
	 * 地图缓存策略
	 */
	private EsriMapCacheStorageFormat storageFormat = EsriMapCacheStorageFormat.ESRI_MAP_CACHE_STORAGE_MODE_COMPACT;

	/**
	 * 地图切图管理
	 * 
	 * @param path
	 */
	public TileManager(String path) {
		this.basePath = path;
		this.fullExtent = new Envelope();
		this.tileInfo = new TileInfo();
	}

	/**
	 * 获取元素的值
	 * 
	 * @param element
	 * @param tagName
	 * @return
	 */
	private static String getElementText(Element element, String tagName) {
		// Only the first matching descendant, at any depth, is read. A missing tag gives an empty
		// string, which makes the parse calls in ReadTileInfo throw so that method returns false.
		NodeList nodeList = element.getElementsByTagName(tagName);
		if (nodeList == null) {
			return "";
		}
		Node node = nodeList.item(0);
		if (node == null) {
			return "";
		}
		return node.getTextContent();
	}

	/**
	 * 解析地图信息
	 * 
	 * @return
	 */
	public boolean ReadTileInfo() {
		try {
			// 读取地图范围 conf.cdi
			String cdipath = this.basePath + File.separator + "conf.cdi";
			File cdifile = new File(cdipath);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// One builder parses both files: conf.cdi for the extent here and conf.xml below.
			Document doc = builder.parse(cdifile);
			Element root = doc.getDocumentElement();

			String xmin = getElementText(root, "XMin");
			this.fullExtent.setXmin(Double.parseDouble(xmin));

			String ymin = getElementText(root, "YMin");
			this.fullExtent.setYmin(Double.parseDouble(ymin));

			String xmax = getElementText(root, "XMax");
			this.fullExtent.setXmax(Double.parseDouble(xmax));

			String ymax = getElementText(root, "YMax");
			this.fullExtent.setYmax(Double.parseDouble(ymax));

			// 读取地图切图信息 conf.xml
			String tileInfoPath = this.basePath + File.separator + "conf.xml";
			File tileInfoFile = new File(tileInfoPath);
			root = builder.parse(tileInfoFile).getDocumentElement();

			Element element = (Element) root.getElementsByTagName("TileCacheInfo").item(0);
			String tileCols = getElementText(element, "TileCols");
			// TileCols and TileRows hold one tile's size in pixels, not a tile count.
			// getBoundaryTileCoords and export multiply them by a resolution to get a tile's span
			// in map units.
			this.tileInfo.cols = Integer.parseInt(tileCols);

			String tileRows = getElementText(element, "TileRows");
			this.tileInfo.rows = Integer.parseInt(tileRows);

			String dpi = getElementText(element, "DPI");
			this.tileInfo.dpi = Integer.parseInt(dpi);

			Element e = (Element) element.getElementsByTagName("SpatialReference").item(0);
			String wkid = getElementText(e, "WKID");
			this.tileInfo.spatialReference.wkid = Integer.parseInt(wkid);
			// The extent takes the cache's WKID, since none is read from conf.cdi.
			this.fullExtent.spatialReference.wkid = this.tileInfo.spatialReference.wkid;

			e = (Element) element.getElementsByTagName("TileOrigin").item(0);
			String originx = getElementText(e, "X");
			this.tileInfo.origin.x = Double.parseDouble(originx);

			String originy = getElementText(e, "Y");
			this.tileInfo.origin.y = Double.parseDouble(originy);

			// A cache with no LODInfo entries is rejected. Levels are appended in document order,
			// so lods is indexed by position while TileLevel.level keeps the LevelID.
			// getBoundaryTileCoords takes a position, and export passes the LevelID on to
			// getMapTile.
			NodeList nodeList = element.getElementsByTagName("LODInfo");
			int count = nodeList.getLength();
			if (count <= 0) {
				return false;
			}

			for (int i = 0; i < count; i++) {
				TileLevel level = new TileLevel();

				e = (Element) nodeList.item(i);
				String lv = getElementText(e, "LevelID");
				level.level = Integer.parseInt(lv);

				String scale = getElementText(e, "Scale");
				level.scale = Double.parseDouble(scale);

				String resolution = getElementText(e, "Resolution");
				level.resolution = Double.parseDouble(resolution);

				this.tileInfo.lods.add(level);
			}

			// 获取瓦片图片信息
			element = (Element) root.getElementsByTagName("TileImageInfo").item(0);
			// The lowercased value becomes a file extension. Anything starting with png, such as
			// png32, gives png; anything ending in gif gives gif; anything else, such as jpeg,
			// gives jpg. This extension names exploded tile files and sets export's output
			// encoding.
			String format = getElementText(element, "CacheTileFormat").toLowerCase();
			this.tileInfo.format = "png";
			if (format.startsWith("png")) {
				this.tileInfo.format = "png";
			} else if (format.endsWith("gif")) {
				this.tileInfo.format = "gif";
			} else {
				this.tileInfo.format = "jpg";
			}

			String compressionQuality = getElementText(element, "CompressionQuality");
			this.tileInfo.compressionQuality = Integer.parseInt(compressionQuality);

			String antialiasing = getElementText(element, "Antialiasing");
			boolean antialiasingValue = Boolean.parseBoolean(antialiasing);

			// 存储模式，默认 COMPACT
			element = (Element) root.getElementsByTagName("CacheStorageInfo").item(0);
			String storageformat = getElementText(element, "StorageFormat");
			// This value decides which reader getMapTile uses.
			this.storageFormat = EsriMapCacheStorageFormat.fromValue(storageformat);

			// A missing or non-numeric PacketSize makes the whole read return false.
			String packageSize = getElementText(element, "PacketSize");
			int packageSizevalue = Integer.parseInt(packageSize);

		} catch (Exception e) {
			// Nothing is rolled back, so fields set before the failing step keep their new values.
			e.printStackTrace();

			return false;
		}

		return true;
	}

	public Envelope getFullExtent() {
		return this.fullExtent;
	}

	public TileInfo getTileInfo() {
		return this.tileInfo;
	}

	/**
	 * 根据指定的比例尺、地图范围获取边界行、列号。
	 * 
	 * @param level
	 * @return {{minRowId, minColId}, {maxRowId, maxColId}}
	 */
	public int[][] getBoundaryTileCoords(int level) {
		try {
			double[] origin = { this.tileInfo.origin.x, this.tileInfo.origin.y };
			// level is a position in lods. An out-of-range value, like any other exception, makes
			// the method return null.
			double resolution = this.tileInfo.lods.get(level).resolution;

			// 每张地图的范围
			double tileWidth = this.tileInfo.cols * resolution;// 瓦片图的宽度
			double tileHeight = this.tileInfo.rows * resolution;// 瓦片图的高度

			// 计算行号,筛选范围
			// 最小行号和最小列号
			int minRowIdx = (int) Math.floor((origin[1] - this.fullExtent.ymax) / tileHeight);
			int minColIdx = (int) Math.floor((this.fullExtent.xmin - origin[0]) / tileWidth);

			// 最大行号和最大列号
			int maxRowIdx = (int) Math.floor((origin[1] - this.fullExtent.ymin) / tileHeight);
			int maxColIdx = (int) Math.floor((this.fullExtent.xmax - origin[0]) / tileWidth);

			// Negative indices, for extent edges beyond the origin, are clamped to 0.
			return new int[][] { { minRowIdx < 0 ? 0 : minRowIdx, minColIdx < 0 ? 0 : minColIdx },
					{ maxRowIdx < 0 ? 0 : maxRowIdx, maxColIdx < 0 ? 0 : maxColIdx } };
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 生成瓦片地址 _alllayers目录：现存的显示地形图层的文件夹 LXX文件夹：其中包含的字母L与文件夹的命名有着固定的关系，XX为缩放等级，而且是包含有0填充的两位数字，例如L04、L17等
	 * RXXXXXXXX文件夹：代表每一缩放等级中特定行XXXXXXXX为16进制表示的行号。与LXX文件夹的命名方式类似，也是在文件夹名称前加R字母
	 * CXXXXXXXX.格式(JPEG/PNG):JPEG/PNG文件：CXXXXXXXX文件夹，文件命名方式与行文件夹中的命名方式类似，后辍名为JPEG/PNG，因为渲染出来的地形图是JPEG/PNG格式
	 * 
	 * @param level
	 * @param row
	 * @param col
	 * @return
	 */
	private static String buildTilePath(String basePath, int level, int row, int col, String format) {
		String tilePath = null;
		try {
			// The level gets a leading 0 and is cut to its last two characters: 4 gives L04, 17
			// gives L17 via 017, and 123 gives L23.
			String lv = "0" + level;
			int sl = lv.length();
			if (sl > 2) {
				lv = lv.substring(sl - 2);
			}
			lv = "L" + lv;

			// Lowercase hex, padded with zeros and cut to the last eight digits, so row 10 gives
			// R0000000a. A negative value's eight-digit two's-complement hex passes the cut
			// unchanged.
			String rowStr = "0000000" + Integer.toHexString(row);
			sl = rowStr.length();
			if (sl > 8) {
				rowStr = rowStr.substring(sl - 8);
			}
			rowStr = "R" + rowStr;

			String colStr = "0000000" + Integer.toHexString(col);
			sl = colStr.length();
			if (sl > 8) {
				colStr = colStr.substring(sl - 8);
			}
			colStr = "C" + colStr;

			// The result is basePath/_alllayers/Lxx/Rxxxxxxxx/Cxxxxxxxx.format. Any exception
			// leaves it null.
			tilePath = String.format("%s%s_alllayers%s%s%s%s%s%s.%s", basePath, File.separator, File.separator, lv,
					File.separator, rowStr, File.separator, colStr, format);
		} catch (Exception ex) {
		}

		return tilePath;
	}

	/**
	 * 生成bundle文件路径（不含扩展名）：按每128 * 128范围内的起始行/列号推出对应的bundle/bundlx文件名
	 * 
	 * @param level
	 * @param row
	 * @param col
	 * @return
	 */
	private static String buildBundlePath(String basePath, int level, int row, int col) {
		String path = null;
		try {
			String lv = "0" + level;
			int sl = lv.length();
			if (sl > 2) {
				lv = lv.substring(sl - 2);
			}
			lv = "L" + lv;

			// Row and column are rounded down to their 128-tile block, written in hex and padded
			// to at least four digits. Row 300 and column 130 give blocks 256 and 128, so the name
			// ends in R0100C0080.
			String rowStr = Integer.toHexString(128 * (row / 128));
			while (rowStr.length() < 4) {
				rowStr = "0" + rowStr;
			}

			rowStr = "R" + rowStr;

			String colStr = Integer.toHexString(128 * (col / 128));
			while (colStr.length() < 4) {
				colStr = "0" + colStr;
			}

			colStr = "C" + colStr;

			// The row and column parts are joined without a separator, and the caller appends
			// .bundle or .bundlx.
			path = String.format("%s%s%s%s%s%s", basePath, File.separator + "_alllayers" + File.separator, lv, File.separator, rowStr, colStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return path;
	}

	/**
	 * 读bunle包中的数据
	 * 
	 * @param level
	 * @param row
	 * @param col
	 * @return
	 */
	private byte[] readBundleTile(int level, int row, int col) {
		FileInputStream fis = null;

		byte[] data = null;
		try {
			// 根据当前的空间信息得到当前数据在哪个bundle包中
			String bundlePathHead = buildBundlePath(this.basePath, level, row, col);
			String szBundlePath = bundlePathHead + ".bundle";

			// This is the position inside the 128 × 128 block: row 300 gives 44 and column 130
			// gives 2.
			int rowInBundle = row - 128 * (row / 128);
			int colInBundle = col - 128 * (col / 128);

			// Bundle中的索引：行号 * 128 + 列号，索引区从64字节处开始，每项8字节
			int btNdx = rowInBundle * 128 + colInBundle;

			fis = new FileInputStream(szBundlePath);
			// For that example, btNdx = 44 × 128 + 2 = 5634, so the entry starts at byte 64 +
			// 45072 = 45136.
			fis.skip(64 + btNdx * 8);

			byte[] offset = new byte[8];
			fis.read(offset);

			long indexOffset = 0;
			// Bytes 0–4 form a little-endian 40-bit absolute offset to the tile data, and bytes
			// 5–7 a 24-bit tile length.
			indexOffset |= ((long) (offset[0] & 0xFF));
			indexOffset |= (((long) (offset[1] & 0xFF)) << 8);
			indexOffset |= (((long) (offset[2] & 0xFF)) << 16);
			indexOffset |= (((long) (offset[3] & 0xFF)) << 24);
			indexOffset |= (((long) (offset[4] & 0xFF)) << 32);

			int fileLength = 0;

			fileLength |= (offset[5] & 0xFF);
			fileLength |= ((offset[6] & 0xFF) << 8);
			fileLength |= ((offset[7] & 0xFF) << 16);

			// A zero length marks an empty cell.
			if (fileLength <= 0) {
				fis.close();

				return null;
			}

			// After the entry is read, the stream sits at 64 + btNdx × 8 + 8 (45144 in the
			// example), so skipping the difference lands on indexOffset.
			fis.skip(indexOffset - (64 + btNdx * 8 + 8));

			data = new byte[fileLength];
			fis.read(data);

			fis.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return data;
	}

	/**
	 * 读bunlx中的数据
	 * 
	 * @param level
	 * @param row
	 * @param col
	 * @return
	 */
	private byte[] readBundlxTile(int level, int row, int col) {
		FileInputStream fis = null;

		byte[] data = null;
		try {
			// 根据当前的空间信息得到当前数据在哪个bundlx包中
			String basePathHead = buildBundlePath(this.basePath, level, row, col);
			String szBundlxPath = basePathHead + ".bundlx";
			String szBundlePath = basePathHead + ".bundle";

			// This index is column-major, unlike readBundleTile: ndx = 128 × column offset + row
			// offset. Row 300 and column 130 give 128 × 2 + 44 = 300, read at byte 16 + 300 × 5 =
			// 1516 of the .bundlx file.
			int oriRow = 128 * (row / 128);
			int oriCol = 128 * (col / 128);
			int ndx = 128 * (col - oriCol) + (row - oriRow);

			fis = new FileInputStream(szBundlxPath);
			fis.skip((int) (16 + ndx * 5.0));

			byte[] offset = new byte[5];
			fis.read(offset);

			fis.close();

			// The five bytes are a little-endian offset into the .bundle file, where a 4-byte
			// little-endian length comes right before the tile data.
			long indexOffset = 0;
			indexOffset |= ((long) (offset[0] & 0xFF));
			indexOffset |= (((long) (offset[1] & 0xFF)) << 8);
			indexOffset |= (((long) (offset[2] & 0xFF)) << 16);
			indexOffset |= (((long) (offset[3] & 0xFF)) << 24);
			indexOffset |= (((long) (offset[4] & 0xFF)) << 32);

			fis = new FileInputStream(szBundlePath);
			fis.skip(indexOffset);

			byte[] lengthBuffer = new byte[4];
			fis.read(lengthBuffer);

			int fileLength = 0;

			fileLength |= (lengthBuffer[0] & 0xFF);
			fileLength |= ((lengthBuffer[1] & 0xFF) << 8);
			fileLength |= ((lengthBuffer[2] & 0xFF) << 16);
			fileLength |= ((lengthBuffer[3] & 0xFF) << 24);

			if (fileLength <= 0) {
				fis.close();

				return null;
			}

			data = new byte[fileLength];
			fis.read(data);
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return data;
	}

	/**
	 * 读块文件的瓦片数据
	 * 
	 * @param level
	 * @param row
	 * @param col
	 * @return
	 */
	private byte[] readExplodedTile(int level, int row, int col) {
		String tilePath = null;
		tilePath = buildTilePath(this.basePath, level, row, col, this.tileInfo.format);
		File tempFile = new File(tilePath);
		// A missing file means no tile at that cell, so null is returned before any stream is
		// opened.
		if (!tempFile.exists()) {
			return null;
		}

		FileInputStream fis = null;

		byte[] data = null;
		try {
			fis = new FileInputStream(tempFile);
			data = new byte[fis.available()];

			fis.read(data);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return data;
	}

	/**
	 * 读取瓦片图信息
	 * 
	 * @param level
	 * @param row
	 * @param col
	 * @return
	 */
	public byte[] getMapTile(int level, int row, int col) {
		byte[] data = null;
		// COMPACT reads through the separate .bundlx index, COMPACTV2 through the index at the
		// head of the .bundle file, and EXPLODED from one file per tile. A format with no case
		// here returns null.
		switch (this.storageFormat) {
		case ESRI_MAP_CACHE_STORAGE_MODE_COMPACT:
			data = readBundlxTile(level, row, col);
			break;
		case ESRI_MAP_CACHE_STORAGE_MODE_COMPACTV2:
			data = readBundleTile(level, row, col);
			break;
		case ESRI_MAP_CACHE_STORAGE_MODE_EXPLODED:
			data = readExplodedTile(level, row, col);
			break;
		}

		return data;
	}

	/**
	 * 图片导出
	 * 
	 * @param xmin
	 * @param ymin
	 * @param xmax
	 * @param ymax
	 * @param width
	 * @param height
	 * @return
	 * @throws EcityException
	 */
	public byte[] export(double xmin, double ymin, double xmax, double ymax, int width, int height)
			throws EcityException {
		Origin origin = this.tileInfo.origin;

		int rows = this.tileInfo.rows;
		int cols = this.tileInfo.cols;

		TileLevel tileLevel = null;

		// This is the requested map units per output pixel; the level with the nearest resolution
		// wins, and on a tie the strict < keeps the earlier level. For 1000 units over 500 pixels
		// (2.0) and levels 4.0, 2.2 and 1.1, level 2.2 is chosen.
		double acutalResolution = (xmax - xmin) / width;
		double deltaLevel = 10000000000.0;
		for (int i = 0; i < this.tileInfo.lods.size(); i++) {
			TileLevel te = this.tileInfo.lods.get(i);
			double delta = Math.abs(te.resolution - acutalResolution);
			if (delta < deltaLevel) {
				tileLevel = te;

				deltaLevel = delta;
			}
		}

		// tileLevel stays null only when lods is empty, such as before a successful ReadTileInfo.
		if (tileLevel == null) {
			throw new EcityException("\u627e\u4e0d\u548c\u9002\u5408\u5f53\u524d\u6bd4\u4f8b\u5c3a\u7684\u74e6\u7247\u6570\u636e");
		}

		// Row indices grow downward from origin.y, so ymax gives the smaller row. maxRowTileId is
		// therefore the top row, and rowCount runs from it down to minRowTileId.
		// A tile is cols pixels wide and rows pixels high.
		int minColTileId = (int) Math.floor((xmin - origin.x) / (cols * tileLevel.resolution));
		int minRowTileId = (int) Math.floor((origin.y - ymin) / (rows * tileLevel.resolution));

		int maxColTileId = (int) Math.floor((xmax - origin.x) / (cols * tileLevel.resolution));
		int maxRowTileId = (int) Math.floor((origin.y - ymax) / (rows * tileLevel.resolution));

		// 复制画布大小
		double tileXmin = minColTileId * cols * tileLevel.resolution + origin.x;
		double tileYmax = origin.y - maxRowTileId * rows * tileLevel.resolution;

		// The offset of the requested extent inside the mosaic, rounded to nearest. With origin.x
		// = 0, resolution 2 and 256-pixel tiles (512 units), xmin = 1100 gives column 2, tileXmin
		// = 1024 and x = (int)(38 + 0.5) = 38.
		int x = (int) ((xmin - tileXmin) / tileLevel.resolution + 0.5);
		int y = (int) ((tileYmax - ymax) / tileLevel.resolution + 0.5);

		// The extent's size in mosaic pixels at the chosen level; this crop is later stretched to
		// width × height.
		int tileMapWidth = (int) ((xmax - xmin) / tileLevel.resolution + 0.5);
		int tileMapHeight = (int) ((ymax - ymin) / tileLevel.resolution + 0.5);

		int rowCount = minRowTileId - maxRowTileId + 1;
		int colCount = maxColTileId - minColTileId + 1;

		// Cell [i][j] holds row maxRowTileId + i and column minColTileId + j, so row 0 is the
		// mosaic's top. Cells with no tile stay null and become transparent gaps.
		byte[][][] tileMapList = new byte[rowCount][colCount][];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				tileMapList[i][j] = getMapTile(tileLevel.level, i + maxRowTileId, j + minColTileId);
			}
		}

		// With angle 0 nothing is rotated, and the mosaic measures colCount × cols by rowCount ×
		// rows pixels.
		BufferedImage bufferedImage = ImageUtil.mergeImage2BufferImage(cols, rows, this.tileInfo.format, rowCount,
				colCount, tileMapList, 0);
		// 回收
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				tileMapList[i][j] = null;
			}
		}
		try {
			// The crop is stretched to exactly width × height with no aspect correction. If this
			// throws IOException, the uncropped mosaic is encoded instead.
			bufferedImage = Thumbnails.of(bufferedImage).sourceRegion(x, y, tileMapWidth, tileMapHeight).size(width, height)
					.keepAspectRatio(false).asBufferedImage();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The output uses the cache's own tile format, so a jpg cache exports jpg.
		return ImageUtil.BufferedImageToByte(bufferedImage, this.tileInfo.format);
	}
}
