/*
 * Exports one polygon feature layer as tab-separated text into a given directory. It writes a
 * shared PolygonSymbol.sym table of fill and outline colours, plus a per-layer .pgn file of
 * clipped ring coordinates, symbol ids and chosen attributes. WritePolygon drives the export and
 * calls WriteSymbol first, because that call fills m_HasMap and m_SymField. WriteGeomAndAttr then
 * reads both to give each feature its symbol id. Features are picked by intersection with
 * m_Geometry plus the optional where-clause expression, and each shape is clipped to m_Geometry
 * before it is written.
 */
package com.zenbetia.map.print;

import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ISimpleRenderer;
import com.esri.arcgis.carto.IUniqueValueRenderer;
import com.esri.arcgis.display.IFillSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IGeometryCollection;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon4;
import com.esri.arcgis.geometry.ITopologicalOperator4;
import com.esri.arcgis.geometry.Ring;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PolygonWrite extends BaseWrite{
	private ILayer m_layer;
	private IGeometry m_Geometry;
	/**
	 * Maps a unique-value renderer value, or the key "simple" for a simple renderer, to the id of
	 * its row in PolygonSymbol.sym.
	 */
	private HashMap<String, Integer> m_HasMap;
	/**
	 * Stays empty for a simple renderer, which tells WriteGeomAndAttr to look up the "simple" key
	 * instead of a field value.
	 */
	private String m_SymField;
	private String expression;
	
	public PolygonWrite(ILayer layer, IGeometry pGeometry, String expression)
	{
		m_layer = layer;
		m_Geometry = pGeometry;
		m_HasMap = new HashMap<String,Integer>();
		m_SymField = "";
		this.expression = expression;
	}
	
	/**
	 * Appends one row of id, fill RGB, the literal -1, outline width and outline RGB, ended by
	 * CRLF. It returns false only for a null symbol; a symbol that is not an IFillSymbol writes
	 * nothing but still returns true.
	 */
	private boolean AppendSym(File file, ISymbol pSymbol,int SymID, String path) throws IOException
	{
		if(pSymbol == null)
		{
			return false;
		}
		BufferedWriter output = new BufferedWriter(new FileWriter(file,true));
		
		if(pSymbol instanceof IFillSymbol)
		{
			IFillSymbol pFillSymbol = (IFillSymbol)pSymbol;
			output.append(SymID + "\t");
			output.append(pFillSymbol.getColor().getRGB() + "\t");
			output.append("-1\t");
			output.append(pFillSymbol.getOutline().getWidth() + "\t");
			output.append(pFillSymbol.getOutline().getColor().getRGB() + "\r\n");
		}
		
		output.flush();
		output.close();
		return true;
	}
	
	/**
	 * 写模板设置符号表
	 * @return
	 * @throws AutomationException 
	 * @throws IOException 
	 */
	private boolean WriteSymbol(String path) throws AutomationException, IOException
	{
		boolean bIsSuc= false;
		IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer)m_layer;
		IFeatureRenderer pFeatureRenderer = pGeoFeatureLayer.getRenderer();
		
		if(pFeatureRenderer == null)
			return false;
		
		if (!FileExistAndCreate(path,"PolygonSymbol.sym")) 
		{
			return false;
		}
		File file = new File(path + "\\PolygonSymbol.sym");
		// When the file is empty a header row is written first. Ids continue from the reported
		// line count, so a count of 0 gives id 1 to the first symbol.
		int nCount = GetFileLines(path + "\\PolygonSymbol.sym");
		if(nCount == 0)
		{
			BufferedWriter outPutField = new BufferedWriter(new FileWriter(file));
			outPutField.write("SymID" + "\t");
			outPutField.write("FillColor" + "\t");
			outPutField.write("OutLineType" + "\t");
			outPutField.write("OutLineWidth" + "\t");
			outPutField.write("OutLineColor" + "\r\n");
			outPutField.close();
		}
		int SymID = nCount+1;
		
		if(pFeatureRenderer instanceof ISimpleRenderer)
		{
			ISimpleRenderer simpleRenderer = (ISimpleRenderer) pFeatureRenderer;
			ISymbol pSymbol = simpleRenderer.getSymbol();
			bIsSuc  = AppendSym(file,pSymbol,SymID,path);
			if(bIsSuc)
			{
				m_HasMap.put("simple", SymID);
			}
		}
		else if(pFeatureRenderer instanceof IUniqueValueRenderer)
		{
			IUniqueValueRenderer pUniqueValueRenderer = (IUniqueValueRenderer)pFeatureRenderer;
			// Only the first renderer field is used. Value i gets id SymID+i, so with SymID 5 and
			// three values the ids are 5, 6 and 7. A failed append returns false, and rows already
			// appended stay in the file.
			m_SymField = pUniqueValueRenderer.getField(0);
			for (int i = 0;i< pUniqueValueRenderer.getValueCount();i++)
			{
				String value = pUniqueValueRenderer.getValue(i);
				ISymbol pTempSymbol = pUniqueValueRenderer.getSymbol(value);
				bIsSuc = AppendSym(file,pTempSymbol,SymID+i,path);
				if(!bIsSuc)
				{
					//失败，则终止写入操作
					return false;
				}
				m_HasMap.put(value, SymID+i);
			}
		}
		// Renderers of any other type add no rows and leave m_HasMap empty, so WriteGeomAndAttr
		// later skips every feature.
		return true;
	}
	
	/**
	 * 写面图形
	 * @param path
	 * @throws IOException 
	 * @throws AutomationException 
	 */
	private boolean WriteGeomAndAttr(String path) throws AutomationException, IOException
	{
		IFeatureLayer pFeatureLayer = (IFeatureLayer)m_layer;
		IFeatureClass pFeatureClass = pFeatureLayer.getFeatureClass();
		ISpatialFilter pSpatialFiter = new SpatialFilter();
		if (expression !=null && expression.length() >0) 
		{
			pSpatialFiter.setWhereClause(expression);
		}
		pSpatialFiter.setGeometryByRef(m_Geometry);
		// 1: intersects
		pSpatialFiter.setSpatialRel(1);
		IFeatureCursor featureCursor = pFeatureClass.search(pSpatialFiter, true);
		try
		{
		IFeature feature = featureCursor.nextFeature();
		if(feature == null)
			return false;
		if (!FileExistAndCreate(path, m_layer.getName() + ".pgn")) 
		{
			return false;
		}
		File file = new File(path + "\\" + m_layer.getName()+".pgn");
		// Append mode means a repeated call for the same layer adds a second header and its rows
		// after the existing content.
		BufferedWriter outPut = new BufferedWriter(new FileWriter(file,true));
		try
		{
		
		//输出字段名
		outPut.append("OID\tShape\tSymbol\t");
		ArrayList<Integer> fieldIndexArrList = new ArrayList<Integer>();
		// Only fields whose names pass IsChinaChar become columns. Their indexes are kept so that
		// each row writes its values in header order.
		for (int i = 0; i < pFeatureClass.getFields().getFieldCount(); i++)
		{
			IField pField = pFeatureClass.getFields().getField(i);
			if (IsChinaChar(pField.getName()))
			{
				fieldIndexArrList.add(i);
				outPut.append(pField.getName() + "\t");
			}
		}
		outPut.append("\r\n");
		int SymID = 0;  
		while(feature != null)
		{
			//输出面图形
			String strShape = "";
			ITopologicalOperator4 pTop = (ITopologicalOperator4)feature.getShapeCopy();
			if(pTop.isSimple() == false)
			{
				pTop.simplify();
			}	
			// 4: two-dimensional result
			IGeometry pInsectGeom = pTop.intersect(m_Geometry,4);
			
			IPolygon4 pPolygon2 = (IPolygon4)pInsectGeom;
			IGeometryCollection pointPolygon = (IGeometryCollection)pPolygon2;
			
			// Each ring is written as x,y pairs joined by ';' and closed by '|'. For example, the
			// ring (0,0),(1,0),(1,1),(0,0) becomes "0.0,0.0;1.0,0.0;1.0,1.0;0.0,0.0|".
			for (int i = 0; i< pointPolygon.getGeometryCount();i++)
			{
				Ring ring = (Ring)pointPolygon.getGeometry(i);
				for (int j =0;j<ring.getPointCount();j++)
				{
					IPoint pnt = ring.getPoint(j);
					strShape += pnt.getX() + "," + pnt.getY() + ";";
				}
				strShape = strShape.substring(0,strShape.length() -1);
				strShape += "|";
			}
			//输出OID 与 符号ID
			Integer symObj;
			if(m_SymField.length() > 0)
			{
				int index = feature.getFields().findField(m_SymField);
				String value = String.valueOf(feature.getValue(index));
				symObj = m_HasMap.get(value);
			}
			else
			{
				symObj = m_HasMap.get("simple");
			}
			// A feature whose value has no symbol id gets no row at all.
			if(symObj == null)
			{
				feature = featureCursor.nextFeature();
				continue;
			}
			SymID = symObj;
			outPut.append(feature.getOID() + "\t" + strShape + "\t" + SymID + "\t");
			
			//输出属性
			for (int j = 0; j< fieldIndexArrList.size();j++)
			{
				String strVal = "";
				if(feature.getValue(fieldIndexArrList.get(j)) != null)
				{
					strVal = feature.getValue(fieldIndexArrList.get(j)).toString();
				}				
				outPut.append(strVal + "\t");
			}
			outPut.append("\r\n");
			
			//获取下一个
			feature = featureCursor.nextFeature();
		}
		outPut.flush();
		}
		finally
		{
			outPut.close();
		}
		return true;
		}
		finally
		{
			Cleaner.release(featureCursor);
		}
	}
	
	/**
	 * 面图层输出
	 * @param path
	 * @return
	 * @throws IOException 
	 */
	public boolean WritePolygon(String path,boolean bIsTemplate) throws IOException
	{
		if(m_layer == null)
			return false;
		
		// WriteSymbol must run first because it fills m_HasMap and m_SymField. In template mode
		// only the symbol table is written.
		if(WriteSymbol(path) == false)
			return false;
		//非模板符号表输出，要输出边界几何
		if(bIsTemplate == false)
		{
			if(WriteGeomAndAttr(path) == false)
				return false;
		}
		return true;
	}
}
