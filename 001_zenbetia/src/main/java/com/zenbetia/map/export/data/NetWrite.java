/*
 * Exports one network's nodes and lines from a workspace into tab-separated text files under a
 * directory path. WriteNet runs the steps in a fixed order. First, the two symbol writers read
 * each layer's renderer, append rows to PointSymbol.sym and LineSymbol.sym, and record the
 * renderer kind plus a map from renderer value to symbol ID. Next, CreateNodAndLin lists one .pnt
 * or .lin file per matching metadata entry in m_outPut, creates those files and fills
 * m_mapDnoName. Finally, features are appended to those files with IDs from the maps, and
 * m_gidList lets the line writer skip end nodes that were already written.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.esri.arcgis.carto.IClassBreaksRenderer;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ISimpleRenderer;
import com.esri.arcgis.carto.IUniqueValueRenderer;
import com.esri.arcgis.display.ICharacterMarkerSymbol;
import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.IMultiLayerMarkerSymbol;
import com.esri.arcgis.display.IPictureMarkerSymbol;
import com.esri.arcgis.display.ISimpleMarkerSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.interop.AutomationException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class NetWrite extends BaseWrite
{
	/**
	 * Receives one file name per line for each network file; this class only appends to it and
	 * never closes it.
	 */
	private BufferedWriter m_outPut;
	private ILayer m_Nod;
	private ILayer m_Lin;
	private String m_strNetName;
	private Geometry m_geometry;
	private String m_NodExp;
	private String m_LinExp;
	private IWorkspace m_Workspace = null;
	/**
	 * Gids of nodes already appended to .pnt files in this export: filled by WriteNodGeomAndAttr
	 * and extended by the end-node lookups in WriteLinGeomAndAttr.
	 */
	private List<Long> m_gidList = new ArrayList<Long>();
	/**
	 * Maps dno to "<netName>_<dname>", the base file name used when appending features; only
	 * CreateNodAndLin fills it, so it must run before the feature writers.
	 */
	private Map<Integer, String> m_mapDnoName = new HashMap<Integer, String>();
	// Nod
	private HashMap<String, Integer> m_NodHasMap;
	/**
	 * Field whose text value picks the node symbol under a unique-value renderer; m_NodHasMap maps
	 * each renderer value, or "simple", to the symbol ID written for it.
	 */
	private String m_NodSymField;
	/**
	 * 0 for a simple renderer, 1 for unique values, 2 for class breaks; set by WriteNodSymbol and
	 * read by AppendNod, defaulting to 0.
	 */
	private int nod_renderType;

	// Lin
	private HashMap<String, Integer> m_LinHasMap;
	/**
	 * Renderer field for unique values or class breaks; m_LinHasMap keys are the unique values,
	 * "simple", or each break as Double.toString text.
	 */
	private String m_LinSymField;
	/**
	 * Same 0/1/2 codes as nod_renderType, read by WriteLinGeomAndAttr to choose how a line's
	 * symbol ID is found.
	 */
	private int lin_renderType;

	/**
	 * Only stores the arguments; the layers are checked for null in WriteNet, and nodExp and
	 * linExp become the where clauses of the feature queries.
	 */
	public NetWrite(BufferedWriter outPut, String strNetName, ILayer nod,
			ILayer lin, Geometry geometry, String nodExp, String linExp, IWorkspace Workspace)
	{
		m_outPut = outPut;
		m_strNetName = strNetName;
		m_Nod = nod;
		m_Lin = lin;
		m_geometry = geometry;
		m_NodExp = nodExp;
		m_LinExp = linExp;
		m_NodHasMap = new HashMap<String, Integer>();
		m_LinHasMap = new HashMap<String, Integer>();
		m_Workspace = Workspace;
	}

	/**
	 * Appends one row for a marker symbol in the PointSymbol.sym column order. A simple marker
	 * gets Type 0, and character and picture markers get 1 and 2, read from layer 0 of a
	 * multi-layer symbol. Any other symbol kind adds no row. Picture markers are also saved as PNG
	 * files under path.
	 */
	private void AppendNodSym(File file, ISymbol pSymbol, int SymID, String path)
			throws AutomationException, IOException, EcityException
	{
		try
		{
			if (pSymbol == null)
			{
				throw new EcityException("Net_nod Symbol is null!");
			}

			// Append mode keeps the header and earlier rows; the finally block closes the writer
			// even when a symbol getter throws.
			BufferedWriter output = new BufferedWriter(new FileWriter(file, true));
			try
			{
			if (pSymbol instanceof ISimpleMarkerSymbol)
			{
				ISimpleMarkerSymbol pSimpleMarkerSymbol = (ISimpleMarkerSymbol) pSymbol;

				output.append(SymID + "\t");
				// Type code 0; character rows use 1, picture rows 2, and LineSymbol.sym rows use
				// -1.
				output.append("0" + "\t");
				output.append(pSimpleMarkerSymbol.getSize() + "\t");
				output.append(pSimpleMarkerSymbol.getColor().getRGB() + "\t");
				output.append(pSimpleMarkerSymbol.getAngle() + "\t");
				output.append(pSimpleMarkerSymbol.getXOffset() + ","
						+ pSimpleMarkerSymbol.getYOffset() + "\t");
				// Simple and character rows end after FontName, so their StringPath column stays
				// empty.
				output.append("" + "\t"); // Index
				output.append("" + "\t"); // FontName
				output.append("\r\n");
			}
			else if (pSymbol instanceof IMultiLayerMarkerSymbol)
			{
				IMultiLayerMarkerSymbol pMMarkerSymbol = (IMultiLayerMarkerSymbol) pSymbol;
				if (pMMarkerSymbol != null)
				{
					// Only the first layer decides the row; any further layers of the symbol are
					// not exported.
					IMarkerSymbol pMarkerSymbol = (IMarkerSymbol) pMMarkerSymbol
							.getLayer(0);

					if (pMarkerSymbol instanceof ICharacterMarkerSymbol)
					{
						ICharacterMarkerSymbol pChartMarkSymbol = (ICharacterMarkerSymbol) pMarkerSymbol;
						output.append(SymID + "\t");
						output.append("1" + "\t");
						output.append(pChartMarkSymbol.getSize() + "\t");
						output.append(pChartMarkSymbol.getColor().getRGB() + "\t");
						output.append(pChartMarkSymbol.getAngle() + "\t");
						output.append(pChartMarkSymbol.getXOffset() + ","
								+ pChartMarkSymbol.getYOffset() + "\t");
						output.append(pChartMarkSymbol.getCharacterIndex() + "\t"); // Index
						output.append(pChartMarkSymbol.getFont().getName() + "\t"); // FontName
						output.append("\r\n");
						
					}
					else if (pMarkerSymbol instanceof IPictureMarkerSymbol)
					{
						IPictureMarkerSymbol pPictureMarkerSymbol = (IPictureMarkerSymbol) pMarkerSymbol;
						output.append(SymID + "\t");
						output.append("2" + "\t");
						output.append(pPictureMarkerSymbol.getSize() + "\t");
						output.append("" + "\t"); // Color为空
						output.append(pPictureMarkerSymbol.getAngle() + "\t");
						
						// A random UUID names the PNG, so images from repeated exports into one
						// directory get distinct files.
						UUID uid = UUID.randomUUID();
						Image img = pPictureMarkerSymbol.getPicture().toImage();
						// The cast requires toImage to return a BufferedImage; any other Image
						// type throws ClassCastException.
						BufferedImage oldImg = (BufferedImage) img;
						// TYPE_4BYTE_ABGR gives the copy an alpha channel so the key colour can
						// become transparent.
						BufferedImage bufImg = new BufferedImage(oldImg.getWidth(),
								oldImg.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
						// the colour of the top-left pixel is made transparent
						int c = oldImg.getRGB(0, 0);
						for (int i = 0; i < oldImg.getWidth(); i++)
						{
							for (int j = 0; j < oldImg.getHeight(); j++)
							{
								if (oldImg.getRGB(i, j) == c)
								{
									// Masking with 0xffffff clears the alpha byte: an opaque white
									// key 0xFFFFFFFF is stored as 0x00FFFFFF, fully transparent,
									// while every other pixel is copied unchanged.
									bufImg.setRGB(i, j, c  & 0xffffff);
								}
								else
								{
									bufImg.setRGB(i, j, oldImg.getRGB(i, j));
								}
							}
						}
						// Joined with a backslash, whereas the network files below use
						// File.separator.
						FileOutputStream imgos = new FileOutputStream(path + "\\"
								+ uid.toString() + ".png");
						ImageIO.write(bufImg, "png", imgos);
						imgos.flush();
						imgos.close();
						
						int Height = oldImg.getData().getBounds().height;
						int Width = oldImg.getData().getBounds().width;
						// The base point is the image centre in pixels with integer division; a 33
						// by 24 picture gives "16,12".
						output.append(Width / 2 + "," + Height / 2 + "\t"); // BasePnt
						output.append("" + "\t"); // Index
						output.append("" + "\t"); // FontName
						// The PNG's full path fills StringPath, the last column.
						output.append(path + "\\" + uid.toString() + ".png"
								+ "\r\n");
					}					
				}
			}
			output.flush();
			}
			finally
			{
			output.close();
			}
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Writes the node layer's symbol rows and tells AppendNod how to pick a symbol, by setting
	 * nod_renderType and filling m_NodHasMap. The cast requires m_Nod to be a geo-feature layer.
	 */
	private void WriteNodSymbol(String path) throws AutomationException,
			IOException, EcityException
	{
		try
		{
			IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer) m_Nod;
			IFeatureRenderer pFeatureRenderer = pGeoFeatureLayer.getRenderer();
			if (pFeatureRenderer == null)
			{
				throw new EcityException("layer render is null!");
			}
			if (!FileExistAndCreate(path, "PointSymbol.sym"))
			{
				throw new EcityException("Create Net_nod Symbol File fail!");
			}
	
			File file = new File(path + "\\PointSymbol.sym");
			// An empty file gets the header first, because FileWriter without the append flag
			// replaces its contents. New IDs start one past the count, so an empty file gives IDs
			// 1, 2, 3 for a three-value renderer, and a count of 4 gives 5, 6, 7.
			int nCount = GetFileLines(path + "\\PointSymbol.sym");if(nCount == 0){
				BufferedWriter outPutHead = new BufferedWriter(new FileWriter(file));
				outPutHead.write("SymID" + "\t");
				outPutHead.write("Type" + "\t");
				outPutHead.write("Size" + "\t");
				outPutHead.write("Color" + "\t");
				outPutHead.write("Rotation" + "\t");
				outPutHead.write("BasePnt" + "\t");
				outPutHead.write("Index" + "\t");
				outPutHead.write("FontName" + "\t");
				outPutHead.write("StringPath" + "\r\n");
				outPutHead.close();
			}			
			int SymID = nCount + 1;
			if (pFeatureRenderer instanceof ISimpleRenderer)
			{
				nod_renderType = 0;
				ISimpleRenderer simpleRenderer = (ISimpleRenderer) pFeatureRenderer;
				ISymbol pSymbol = simpleRenderer.getSymbol();
				AppendNodSym(file, pSymbol, SymID, path);
				// The single symbol is stored under the key "simple", which AppendNod looks up for
				// every node.
				m_NodHasMap.put("simple", SymID);
			}
			else if (pFeatureRenderer instanceof IUniqueValueRenderer)
			{
				nod_renderType = 1;
				IUniqueValueRenderer pUniqueValueRenderer = (IUniqueValueRenderer) pFeatureRenderer;
				// Only the first renderer field is kept, and node values are matched against it as
				// strings.
				m_NodSymField = pUniqueValueRenderer.getField(0);
				for (int i = 0; i < pUniqueValueRenderer.getValueCount(); i++)
				{
					String value = pUniqueValueRenderer.getValue(i);
					ISymbol pTempSymbol = pUniqueValueRenderer.getSymbol(value);
					// IDs are consecutive in renderer order; a null symbol throws inside
					// AppendNodSym and stops the export.
					AppendNodSym(file, pTempSymbol, SymID + i, path);
					m_NodHasMap.put(value, SymID + i);
				}
			}
			else if (pFeatureRenderer instanceof IClassBreaksRenderer)
			{	
				// Class breaks add no rows or map entries here, so AppendNod leaves every node at
				// symbol 0.
				nod_renderType = 2;
			}
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Appends one LineSymbol.sym row holding SymID, type -1, width and RGB colour. A symbol that
	 * is not an ILineSymbol adds no row, though the caller still maps its ID.
	 */
	private void AppendLinSym(File file, ISymbol pSymbol, int SymID, String path)
			throws IOException, EcityException
	{
		try
		{
			if (pSymbol == null)
			{
				throw new EcityException("Net_lin symbol is null");
			}
			
			BufferedWriter output = new BufferedWriter(new FileWriter(file, true));
			if (pSymbol instanceof ILineSymbol)
			{
				ILineSymbol pLineSymbol = (ILineSymbol) pSymbol;
				output.append(SymID + "\t");
				output.append("-1" + "\t");
				output.append(pLineSymbol.getWidth() + "\t");
				output.append(pLineSymbol.getColor().getRGB() + "\r\n");
			}
			output.flush();
			output.close();
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Same scheme as WriteNodSymbol for the line layer, with class breaks also supported. Each
	 * break's value, as Double.toString text, becomes a key of m_LinHasMap.
	 */
	private void WriteLinSymbol(String path) throws AutomationException,
			IOException, EcityException
	{
		try
		{
			if (!FileExistAndCreate(path, "LineSymbol.sym"))
			{
				throw new EcityException("Create Net_lin Symbol File Fail!");
			}
			IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer) m_Lin;
			IFeatureRenderer pFeatureRenderer = pGeoFeatureLayer.getRenderer();
			if (pFeatureRenderer == null)
			{
				throw new EcityException("lin render is null!");
			}
			File file = new File(path + "\\LineSymbol.sym");
			int nCount = GetFileLines(path + "\\LineSymbol.sym");
			// As for points, the header is written only into an empty file, and IDs start one past
			// the line count.
			if (nCount == 0){
				BufferedWriter outPutHead = new BufferedWriter(new FileWriter(file));
				outPutHead.write("SymID" + "\t");
				outPutHead.write("LineType" + "\t");
				outPutHead.write("LineWidth" + "\t");
				outPutHead.write("LineColor" + "\r\n");
				outPutHead.close();
			}
			int SymID = nCount + 1;
	
			if (pFeatureRenderer instanceof ISimpleRenderer)
			{
				lin_renderType = 0;
				ISimpleRenderer simpleRenderer = (ISimpleRenderer) pFeatureRenderer;
				ISymbol pSymbol = simpleRenderer.getSymbol();
				AppendLinSym(file, pSymbol, SymID, path);
				m_LinHasMap.put("simple", SymID);
			}
			else if (pFeatureRenderer instanceof IUniqueValueRenderer)
			{
				lin_renderType = 1;
				IUniqueValueRenderer pUniqueValueRenderer = (IUniqueValueRenderer) pFeatureRenderer;
				m_LinSymField = pUniqueValueRenderer.getField(0);
				for (int i = 0; i < pUniqueValueRenderer.getValueCount(); i++)
				{
	                String value = pUniqueValueRenderer.getValue(i);
					ISymbol pTempSymbol = pUniqueValueRenderer.getSymbol(value);
					AppendLinSym(file, pTempSymbol, SymID + i, path);
					m_LinHasMap.put(value, SymID + i);
				}
			}
			else if (pFeatureRenderer instanceof IClassBreaksRenderer)
			{	
				lin_renderType = 2;
				IClassBreaksRenderer pClassBreaksRenderer = (IClassBreaksRenderer) pFeatureRenderer;
				m_LinSymField = pClassBreaksRenderer.getField();
				
				for (int i = 0; i < pClassBreaksRenderer.getBreakCount(); i++)
				{
					// A break of 10 is stored under "10.0", the same text WriteLinGeomAndAttr
					// rebuilds from the parsed double when it looks the ID up.
					Double value = pClassBreaksRenderer.getBreak(i);
					ISymbol pTempSymbol = pClassBreaksRenderer.getSymbol(i);
					AppendLinSym(file, pTempSymbol, SymID + i, path);
					m_LinHasMap.put(value.toString(), SymID + i);
				}
			}
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Scans the net-feature entries of every metadata set for those whose net name equals
	 * m_strNetName. For each match it records dno to name and lists the file name in m_outPut.
	 * Unless exporting a template, it also creates that file with an OID/Shape/Symbol header.
	 */
	private void CreateNodAndLin(String path, boolean bIsTemplate)
			throws IOException, EcityException
	{
		try
		{
			DbMetaSet dbSet = m_Workspace.getMetaManager().getMetas();
			List<DbMetaInfo> dbMtInfoList = dbSet.getListDbMetaInfo();
			for (int i = 0; i < dbMtInfoList.size(); i++)
			{
				DbMetaInfo dbMtInf = dbMtInfoList.get(i);
				List<DbMetaNetFeature> metaList = dbMtInf.getNet();// 遍历所有要素
				for (int j = 0; j < metaList.size(); j++)
				{
					DbMetaNetFeature meta = metaList.get(j);
					if (meta != null)
					{
						String strNetName = meta.getNetName();
						if (strNetName.equals(m_strNetName))
						{
							String strFileName = "";
							int dno = meta.getDno();
							// A network "W" with dname "pipe" gives "W_pipe", so the file becomes
							// W_pipe.lin or W_pipe.pnt.
							String name = strNetName + "_" + meta.getDname();
							m_mapDnoName.put(dno, name);
							
							// dno 1 and 2 name a .lin file; any other dno names a .pnt file.
							if (dno == 1 || dno == 2)
							{
								strFileName = name + ".lin";
							}
							else
							{
								strFileName = name + ".pnt";
							}

							// The name is listed for templates too, even though no feature file is
							// created for them.
							m_outPut.append(strFileName + "\r\n");
							if (!bIsTemplate)
							{
								if (!FileExistAndCreate(path, strFileName))
								{
									throw new EcityException("Create " + strFileName
											+ " File Fail!");
								}
								File file = new File(path + File.separator
										+ strFileName);
								// Append mode: if the file already has content, the header line is
								// added after it.
								BufferedWriter outPut = new BufferedWriter(
										new FileWriter(file, true));
								outPut.append("OID" + "\t" + "Shape" + "\t" + "Symbol"
										+ "\r\n");
								outPut.flush();
								outPut.close();
							}
						}
					}
				}
			}
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Appends one row "gid<TAB>x,y<TAB>SymID" to the .pnt file named by the node's dno. The
	 * geometry must be a Point, and the name comes from m_mapDnoName, so CreateNodAndLin has to
	 * have run first.
	 */
	private void AppendNod(String path, Feature f) throws EcityException,
			IOException
	{
		try
		{
			long gid = f.getLongValue("gid");
			int dno = f.getIntValue("dno");
			Point pnt = (Point) f.getGeometry();
			
			int SymID = 0;
			// Requires WriteNodSymbol to have run. For simple and unique-value renderers the ID
			// comes from m_NodHasMap, and a field value missing from it gets symbol 0.
			if(nod_renderType == 0){
				SymID = m_NodHasMap.get("simple");
			}else if(nod_renderType == 1){
				String sym = f.getStringValue(m_NodSymField);
				Integer id = m_NodHasMap.get(sym);
				SymID = id == null ? 0 : id;
			}else if(nod_renderType == 2){
				
			}
			String name = m_mapDnoName.get(dno);
			// The file is opened, appended to and closed again for every node.
			File file = new File(path + File.separator + name + ".pnt");
			BufferedWriter outPut = new BufferedWriter(new FileWriter(file, true));
			outPut.append(gid + "\t" + pnt.getX() + "," + pnt.getY() + "\t" + SymID + "\r\n");
			outPut.flush();
			outPut.close();
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Queries "<net>_nod" with m_geometry, spatial relation 1 and m_NodExp as where clause. It
	 * writes each result and records its gid, so the line pass does not write that node again.
	 */
	private void WriteNodGeomAndAttr(String path) throws AutomationException,
			IOException, EcityException
	{
		try
		{
			QueryFilter qf = new QueryFilter();
			qf.setGeometry(m_geometry);
			qf.setWhere(m_NodExp);
			qf.setSpatialRel(1);
			IFeatureClass featureClass = m_Workspace.getFeatureClass(m_strNetName + "_nod");
			List<Feature> features = featureClass.search(qf);
			

			for (int i = 0; i < features.size(); i++)
			{
				Feature f = features.get(i);
				long gid = f.getLongValue("gid");
				AppendNod(path, f); // 写Nod
				m_gidList.add(gid);
			}
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	private void WriteLinGeomAndAttr(String path) throws AutomationException,
			IOException, EcityException
	{
		try
		{
			QueryFilter qf = new QueryFilter();
			qf.setGeometry(m_geometry);
			qf.setWhere(m_LinExp);
			qf.setSpatialRel(1);
			List<Feature> features = m_Workspace.getFeatureClass(m_strNetName + "_lin").search(qf);
			 
			
			double[] symArr = null;
			// Break keys are parsed back into numbers and sorted ascending, because HashMap key
			// order is arbitrary and the lookup below walks the breaks in order. The exchange sort
			// swaps whenever a later entry is smaller than position i: keys 30, 10, 20 become 10,
			// 30, 20 after the first pass and 10, 20, 30 after the second.
			if(lin_renderType == 2){
				symArr = new double[m_LinHasMap.size()];
				Object[] symOArr = m_LinHasMap.keySet().toArray();
				for(int i = 0;i < symOArr.length;i++){
					symArr[i] = Double.parseDouble(symOArr[i].toString());
				}
				
				// 排序
				double temp = 0;
			    for (int i = 0; i < symArr.length - 1; i++) {
			        for (int j = i + 1; j < symArr.length; j++) {
			            int k = i;
			            if (symArr[j] < symArr[k]) {
			                k = j;
			            }
			            temp = symArr[i];
			            symArr[i] = symArr[k];
			            symArr[k] = temp;
			        }
			    }
			}

			for (int i = 0; i < features.size(); i++)
			{
				Feature f = features.get(i);
				long gid = f.getLongValue("gid");
				int dno = f.getIntValue("dno");
				long stnod = f.getLongValue("stnod");
				long ednod = f.getLongValue("ednod");
				Polyline lin = (Polyline) f.getGeometry();
				String strShape = "";
				// Each vertex becomes "x,y;", so a two-point line is written as "x1,y1;x2,y2;"
				// with a trailing semicolon; the geometry must be a Polyline.
				for (int j = 0; j < lin.getPoints().size(); j++)
				{
					Point pnt = (Point) lin.getPoints().get(j);
					strShape += pnt.getX() + "," + pnt.getY() + ";";
				}
				
				int SymID = 0;
				if(lin_renderType == 0){
					// As for nodes, a simple renderer gives every line the ID stored under
					// "simple".
					SymID = m_LinHasMap.get("simple");
				}else if(lin_renderType == 1){
					String sym = f.getStringValue(m_LinSymField);
					Integer id = m_LinHasMap.get(sym);
					SymID = id == null ? 0 : id;
				}else if(lin_renderType == 2){
					Double sym = f.getDoubleValue(m_LinSymField);
					// A value up to and including the first break takes the first break's ID, and
					// a value in (b(j), b(j+1)] takes b(j+1)'s ID. With breaks 10, 20 and 30, a
					// value of 5 or 10 gets 10's ID, 15 gets 20's and 30 gets 30's. A value above
					// 30 leaves 0.
					for(int j = 0; j < symArr.length; j++){
						Double tempSym1 = symArr[j];
						if(sym <= tempSym1){
							SymID = m_LinHasMap.get(tempSym1.toString());
							break;
						}
					}
				}
				
				// Rows go to the .lin file for the line's dno, reopened and closed for each line.
				String name = m_mapDnoName.get(dno);
				File file = new File(path + File.separator + name + ".lin");
				BufferedWriter outPut = new BufferedWriter(new FileWriter(file, true));
				outPut.append(gid + "\t" + strShape + "\t" + SymID + "\r\n");				
				outPut.flush();
				outPut.close();

				// 查找gid
				if (!m_gidList.contains(stnod))
				{
					QueryFilter q = new QueryFilter();
					// The where clause joins the numeric gid directly, e.g. "gid=42".
					q.setWhere("gid=" + stnod);
					List<Feature> fs = m_Workspace.getFeatureClass(m_strNetName + "_nod").search(q);
					if (fs.size() > 0)
					{
						AppendNod(path, fs.get(0)); // 写入st_nod
						long ngid = fs.get(0).getLongValue("gid");
						m_gidList.add(ngid);
					}
				}

				if (!m_gidList.contains(ednod))
				{
					QueryFilter q = new QueryFilter();
					q.setWhere("gid=" + ednod);
					List<Feature> fs = m_Workspace.getFeatureClass(m_strNetName + "_nod").search(q);
					if (fs.size() > 0)
					{
						AppendNod(path, fs.get(0)); // 写入ed_nod
						long ngid = fs.get(0).getLongValue("gid");
						m_gidList.add(ngid);
					}
				}
			}
		}
		catch (EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Entry point. Symbols come first because they set the render types and ID maps, and
	 * CreateNodAndLin then fills m_mapDnoName, which names the feature files. Nodes precede lines
	 * so m_gidList already holds the nodes found by the spatial query when line endpoints are
	 * checked. With bIsTemplate true, only the symbol files and the file list are produced.
	 */
	public void WriteNet(String path, boolean bIsTemplate)
			throws AutomationException, IOException, EcityException
	{
		if (m_Nod == null || m_Lin == null)
		{
			throw new EcityException("NodLayer or LinLayer is null!");
		}
		// sym
		WriteNodSymbol(path);
		WriteLinSymbol(path);

		CreateNodAndLin(path, bIsTemplate);
		if (!bIsTemplate)
		{
			WriteNodGeomAndAttr(path);
			WriteLinGeomAndAttr(path);
		}
	}

}
