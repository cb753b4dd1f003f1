/*
 * Serves map tile images from a tile cache directory that holds conf.cdi, conf.xml and an
 * _alllayers tree. ReadTileInfo must run first. It fills the extent and tile scheme from the two
 * XML files, then scans _alllayers to decide whether tiles sit in bundle files or in separate
 * image files. getMapTile then picks a path on that choice: either it reads a bundle's index and
 * data files, or it reads one image file named by level, row and column. getBoundaryTileCoords
 * turns the extent into a row and column range for one level.
 */
package com.zenbetia.map.tile;

import com.zenbetia.map.define.TileInfo;
import com.zenbetia.map.define.TileLevel;
import com.zenbetia.server.response.geometry.Envelope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TileManager {
	/**
	 * Only records the cache root. bCompact starts true, so getMapTile reads bundles unless
	 * ReadTileInfo later finds otherwise.
	 */
	public TileManager(String TilePath)
	{
		tilePath = TilePath;
		extent = new Envelope();
		tileInfo = new TileInfo();
		
		bCompact = true;
	}
	
	/**
	 * Returns the text of the first descendant with the given tag, or "" when there is none. An
	 * empty result makes the numeric parses in ReadTileInfo throw, and ReadTileInfo then returns
	 * false.
	 */
	private String getNodeValue(Element item,String name)
	  {
		  NodeList nl = item.getElementsByTagName(name);
		  if(nl == null)
			  return "";
		  Node n = nl.item(0);
		  if(n == null)
			  return "";
		  return n.getTextContent();
	  }
	 
	  private String tilePath;
	  private Envelope extent;
	  private TileInfo tileInfo;
	  private boolean Antialiasing;
	  private String StorageFormat;
	  private int PacketSize;
	  
	  //存储结构 
	  private boolean bCompact;
	  
	  
	  /**
	   * Walks depth first in listFiles order, and the first subdirectory or the first file ending
	   * in bundle, png or jpg decides. A bundle file gives true, an image gives false, and a
	   * subdirectory gives whatever its own walk returns. A missing path makes listFiles return
	   * null, and the resulting exception is caught, so the result is false.
	   */
	  private boolean _FindBundleFile(String path)
	  {
		  try
		  {
			  File f = new File(path);
			  File[] fList = f.listFiles();
			  for(int j=0; j<fList.length; j++)
				{
					if(fList[j].isDirectory())
					{
						boolean rtn = _FindBundleFile(fList[j].getPath());
						if(rtn)
							return true;
						else 
							return false;
					}
					else if(fList[j].isFile())
					{
						String filePath = fList[j].getPath();
						
						// Lowercasing lets .BUNDLE, .PNG and .JPG match as well.
						filePath = filePath.toLowerCase();
						
						//是紧凑型
						if(filePath.endsWith("bundle"))
						{
							return true;
						}
						else if(filePath.endsWith("png"))
						{
							return false;
						}
						else if(filePath.endsWith("jpg"))
						{
							return false;
						}
					}
				}
		  }
		  catch (Exception e)
		  {
			  System.out.println("Error\ufffd\ufffd " + e);
		  }
		  return false;
	  }
	  
	  /**
	   * Returns true only when both files parse and every numeric value is present. Any thrown
	   * exception leads to a false return, and fields set before the failure keep their new
	   * values.
	   */
	  public boolean ReadTileInfo()
	  {
		  try
		  {
			  // The cache root and file name are joined with a literal backslash, not
			  // File.separator.
			  String configCdi = tilePath + "\\conf.cdi";
			  File f = new File(configCdi);

			  DocumentBuilderFactory  factory = DocumentBuilderFactory.newInstance();
			  // 禁止解析外部实体
			  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			  factory.setExpandEntityReferences(false);
			  DocumentBuilder builder = factory.newDocumentBuilder();
			  Document doc = builder.parse(f);
			  Element root = doc.getDocumentElement();
			  
			  Element node = root;
			  
			  // The extent comes from conf.cdi, searched from its root element.
			  String val = getNodeValue(node,"XMin");
			  extent.setXmin(Double.parseDouble(val));
			  
			  val = getNodeValue(node,"YMin");
			  extent.setYmin(Double.parseDouble(val));
			  
			  val = getNodeValue(node,"XMax");
			  extent.setXmax(Double.parseDouble(val));
			  
			  val = getNodeValue(node,"YMax");
			  extent.setYmax(Double.parseDouble(val));
			  
			  String configXml = tilePath + "\\conf.xml";
			  f = new File(configXml);
			  doc = builder.parse(f);
			  root = doc.getDocumentElement();
			  
			  NodeList Items = root.getElementsByTagName("TileCacheInfo");
			  Element TileCacheInfoNode = (Element)Items.item(0);
			  val = getNodeValue(TileCacheInfoNode,"TileCols");
			  tileInfo.cols = Integer.parseInt(val);
			  
			  val = getNodeValue(TileCacheInfoNode,"TileRows");
			  tileInfo.rows = Integer.parseInt(val);
			  
			  val = getNodeValue(TileCacheInfoNode,"DPI");
			  tileInfo.dpi = Integer.parseInt(val);
			 
			  Items = TileCacheInfoNode.getElementsByTagName("SpatialReference");
			  node = (Element)Items.item(0);
			  val = getNodeValue(node,"WKID");
			  tileInfo.spatialReference.wkid = Integer.parseInt(val);
			  // The extent takes the tile scheme's WKID, since conf.cdi supplies only the corner
			  // coordinates.
			  extent.spatialReference.wkid = tileInfo.spatialReference.wkid;
			  
			  Items = TileCacheInfoNode.getElementsByTagName("TileOrigin");
			  node = (Element)Items.item(0);
			  val = getNodeValue(node,"X");
			  tileInfo.origin.x = Double.parseDouble(val);
			  val = getNodeValue(node,"Y");
			  tileInfo.origin.y = Double.parseDouble(val);
			  
			  Items = TileCacheInfoNode.getElementsByTagName("LODInfo");
			  int itemCount = Items.getLength();
			  if (itemCount<1)
			    return false;
			  // Levels are appended in document order. getBoundaryTileCoords indexes this list by
			  // position, not by LevelID.
			  for (int i = 0; i<itemCount; i++){
			    TileLevel LODInfo = new TileLevel();
			    node = (Element)Items.item(i);
			    val = getNodeValue(node,"LevelID");
			    LODInfo.level = Integer.parseInt(val);
			    val = getNodeValue(node,"Scale");
			    LODInfo.scale = Double.parseDouble(val);
			    val = getNodeValue(node,"Resolution");
			    LODInfo.resolution = Double.parseDouble(val);
			    tileInfo.lods.add(LODInfo);
			  }
			  Items = root.getElementsByTagName("TileImageInfo");
			  node = (Element)Items.item(0);
			  val = getNodeValue(node,"CacheTileFormat");
			  // "PNG32" gives png, "GIF" gives gif, and any other value, such as "JPEG" or
			  // "MIXED", gives jpg. The result is the file suffix that getExplodedMapTile uses.
			  val = val.toLowerCase();
			  tileInfo.format = "png";
			  if (val.startsWith("png")){
			    tileInfo.format = "png";
			  }else if(val.endsWith("gif")){
			    tileInfo.format = "gif";
			  }else{
			    tileInfo.format = "jpg";
			  }
			  val = getNodeValue(node,"CompressionQuality");
			  tileInfo.compressionQuality = Integer.parseInt(val);
			  val = getNodeValue(node,"Antialiasing");
			  Antialiasing = Boolean.parseBoolean(val);

			  
			  Items = root.getElementsByTagName("CacheStorageInfo");
			  node = (Element)Items.item(0);
			  val = getNodeValue(node,"StorageFormat");
			  StorageFormat = val;
			  val = getNodeValue(node,"PacketSize");
			  PacketSize = Integer.parseInt(val);
			  
			  //执行判断bundle存储类型逻辑
			  String path = tilePath + "\\_alllayers";
			  // This scan sets the storage layout that getMapTile follows.
			  bCompact = _FindBundleFile(path);
			  
			  return true;
		  }
		  catch (Exception e)
		  {
			  e.printStackTrace();
		  }
		  
		  return false;
	  }
	  
	  public Envelope getFullExtent()
	  {
		  return extent;
	  }
	  
	  public TileInfo getTileInfo()
	  {
		  return tileInfo;
	  }
	  
	  /**
	   * Returns {{minRow, minCol}, {maxRow, maxCol}} for the tiles covering the extent at position
	   * levelId in lods. Rows count down from origin.y and columns right from origin.x, negatives
	   * clamp to 0, and any exception gives null. Example: origin (0, 1000), resolution 2 and
	   * 256x256 tiles make each tile 512 units. With extent x 600..1100 and y -100..500, minRow is
	   * floor(500/512)=0, minCol is floor(600/512)=1, maxRow is floor(1100/512)=2 and maxCol is
	   * floor(1100/512)=2.
	   */
	  public int[][] getBoundaryTileCoords(int levelId)
	  {
		  try
		  {
			  double localPointX = tileInfo.origin.x;
			  double localPointY = tileInfo.origin.y;
			  double d1 = tileInfo.lods.get(levelId).resolution;
			  double d2 =tileInfo.cols*d1;
			  double d3 = tileInfo.rows*d1;
			  int i = (int)Math.floor((localPointY - extent.ymax)/d3);
			  int j = (int)Math.floor((extent.xmin - localPointX)/d2);
			  int k = (int)Math.floor((localPointY - extent.ymin)/d3);
			  int m = (int)Math.floor((extent.xmax - localPointX)/d2);
			  return new int[][]{{i<0?0:i,j<0?0:j},{k<0?0:k,m<0?0:m}};
		  }
		  catch(Exception e)
		  {
			  
		  }
		  
		  return (int[][])null;
	  }
	 	  
	  /**
	   * Builds mapDir/_alllayers/Lxx/Rxxxxxxxx/Cxxxxxxxx.suffix. The level keeps its last two
	   * decimal digits (5 gives L05, 123 gives L23). Row and column keep their last eight
	   * lowercase hex digits (row 26 gives R0000001a).
	   */
	  public String getExplodedTileFilePath(String mapDir,int level,int row,int col,String suffix)
	  {
		  String tileFilePath = null;
		  
		  try
		  {
			  String l = "0"+level;
			  int lLength = l.length();
			  if(lLength>2) l = l.substring(lLength-2);
			  l = "L" + l;
			  
			  String r = "0000000"+Integer.toHexString(row);
			  int rLength = r.length();
			  if(rLength>8) r = r.substring(rLength-8);
			  r = "R"+r;
			  
			  String c = "0000000"+Integer.toHexString(col);
			  int cLength = c.length();
			  if(cLength>8) c = c.substring(cLength-8);
			  c = "C"+c;
			  
			  tileFilePath = String.format("%s%s_alllayers%s%s%s%s%s%s.%s",mapDir,File.separator,File.separator,
					  l,File.separator,r,File.separator,c,suffix);
		  }
		  catch (Exception e)
		  {
		  }
		  
		  return tileFilePath;
	  }
	  
	  /**
	   * Names the bundle that holds the tile, without an extension. Row and column are rounded
	   * down to multiples of 128 and written as at least four lowercase hex digits, joined by
	   * literal backslashes. Example: level 5, row 300 and column 130 give groups 256 and 128, so
	   * the path is mapDir\_alllayers\L05\R0100C0080.
	   */
	  public static String getCompactTileFilePath(String mapDir,int level,int row,int col)
	  {
		  String tileFilePath = null;
		  
		  try {
			  String l = "0" + level;
			  int lLength = l.length();
			  if (lLength > 2)
			  {
				  l = l.substring(lLength - 2);
			  }
			  l = "L" + l;

			  int rGroup = (128 * (row / 128));
			  String r = Integer.toHexString(rGroup);
			  while(r.length() < 4) {
				  r = "0" + r;
			  }
			  r = "R" + r;

			  int cGroup = (128 * (col / 128));
			  String c = Integer.toHexString(cGroup);
			  while(c.length() < 4) {
				  c = "0" + c;
			  }
			  c = "C" + c;
			  
			  String fakeTileFilePath = String.format("%s\\%s\\%s%s", mapDir + "\\_alllayers", l, r, c);
			  
			  tileFilePath = fakeTileFilePath;

		  }
	     catch (Exception ex)
		{
	         ex.printStackTrace();
        }
			  
		  return tileFilePath;
	  }
	 
	  /**
	   * The .bundlx index has a 16-byte header, then one 5-byte little-endian offset per tile,
	   * column-major within the 128x128 group. At that offset, the .bundle holds a 4-byte
	   * little-endian length followed by the tile bytes. Any exception is printed and null is
	   * returned.
	   */
	  public byte[] getCompactMapTile(int level, int row, int col)
	  {
		  byte[] result = null;
		  
		  try {
			  String tileFilePath = getCompactTileFilePath(tilePath, level, row, col);
			  String bundlxFileName = tileFilePath + ".bundlx";
			  String bundleFileName = tileFilePath + ".bundle";
			  
			  //索引	
			  int rGroup = (128 * (row / 128));
			  int cGroup = (128 * (col / 128));
			  // Example: row 300 and column 130 give offsets 44 and 2, so index is 128*2+44 = 300
			  // and the entry starts at byte 16+5*300 = 1516.
			  int index = 128 * (col - cGroup) + (row - rGroup);
			  
			  //读取bundlx
			  FileInputStream isBundlx = new FileInputStream(bundlxFileName);
			  byte[] buffer = new byte[5];
			  try {
			  isBundlx.skip(16 + 5 * index);
			  isBundlx.read(buffer);
			  } finally {
			  isBundlx.close();
			  }
			  long offset = (buffer[0] & 0xff) + (buffer[1] & 0xff) * 256L + 
					  (buffer[2] & 0xff) * 65536L + (buffer[3] & 0xff) * 16777216L + (buffer[4] & 0xff) * 4294967296L;
			  
			  //读取bundle
			  FileInputStream isBundle = new FileInputStream(bundleFileName);
			  try {
			  isBundle.skip(offset);
			  byte[] lengthBytes = new byte[4];
			  isBundle.read(lengthBytes);
			  int length = (lengthBytes[0] & 0xff) + (lengthBytes[1] & 0xff) * 256 + 
					  (lengthBytes[2] & 0xff) * 65536 + (lengthBytes[3] & 0xff) * 16777216;
			  
			  result = new byte[length];
			  isBundle.read(result);
			  } finally {
			  isBundle.close();
			  }
		  }
		  catch(Exception ex)
		  {
			  ex.printStackTrace();
		  }
		  
		  return result;
		  
	  }
	  
	  /**
	   * The suffix comes from tileInfo.format, so ReadTileInfo must run first. Returns null when
	   * the file does not exist.
	   */
	  public byte[] getExplodedMapTile(int level,int row,int col)
	  {
		  String tileFilePath = getExplodedTileFilePath(tilePath,level,row,col,tileInfo.format);
		  
		  File file = new File(tileFilePath);
		  		  
		  if(file.exists() == false)
		  	return null;
		  
		  byte[] _return = null;
		  
		  FileInputStream is = null;
		  try {
			is = new FileInputStream(file);
			// The whole file goes into one buffer sized by available().
			_return = new byte[is.available()];
			is.read(_return);
			is.close();
		  } catch (FileNotFoundException e) {
			e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		  } finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		  }
		  return _return;
	  }
	  
	  public byte[] getMapTile(int level,int row,int col)
	  {
		  if(bCompact)
		  {
			  return getCompactMapTile(level,row,col);
		  }
		  else
		  {
			  return getExplodedMapTile(level,row,col);
		  }
		  
	  }

	public boolean isbCompact() {
		return bCompact;
	}

	/**
	 * Overrides the layout that ReadTileInfo found, and a later ReadTileInfo call overwrites it
	 * again.
	 */
	public void setbCompact(boolean bCompact) {
		this.bCompact = bCompact;
	}
}
