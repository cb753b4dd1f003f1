/*
 * Exports a polygon layer's fill symbology and, optionally, its features to tab-separated text
 * files in the directory given by path. WriteSymbol appends one row per renderer symbol to
 * PolygonSymbol.sym and records each SymID in m_HasMap, keyed by renderer value or by "simple".
 * WriteGeomAndAttr must run after it. It clips each feature that intersects m_Geometry to that
 * geometry, encodes the clipped rings as text and writes one row per feature to <layer name>.pgn
 * with its mapped SymID.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.exception.EcityException;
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
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IGeometryCollection;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon4;
import com.esri.arcgis.geometry.ITopologicalOperator4;
import com.esri.arcgis.geometry.Ring;
import com.esri.arcgis.geometry.esriGeometryDimension;
import com.esri.arcgis.interop.AutomationException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PolygonWrite extends BaseWrite {
	
	private ILayer m_layer;
	private IGeometry m_Geometry;
	/**
	 * Maps a renderer value string, or "simple" for a simple renderer, to the SymID written in
	 * PolygonSymbol.sym.
	 */
	private HashMap<String,Integer> m_HasMap;
	private String m_SymField;
	//查询条件表达式
	private String expression;
	
	public PolygonWrite(ILayer layer,IGeometry pGeometry,String expression)
	{
		m_layer=layer;
		m_Geometry=pGeometry;
		m_HasMap=new HashMap<String,Integer>();
		m_SymField="";
		this.expression = expression;
	}
	
	/**
	 * Appends one row for a fill symbol; any other symbol kind appends nothing. The finally block
	 * closes the writer even if reading a symbol property throws.
	 */
	private void AppendSym(File file,ISymbol pSymbol,int SymID,String path)throws IOException,EcityException
	{
		try{
			if(pSymbol==null)
			{
				throw new EcityException("Polygon Symbol is null!");
			}
			//输出
			BufferedWriter output = new BufferedWriter(new FileWriter(file,true));
			try{
			// Columns: SymID, fill colour, the constant outline type -1, outline width and outline
			// colour, the colours taken as getRGB integers.
			if(pSymbol instanceof IFillSymbol)
			{
				IFillSymbol pFillSymbol=(IFillSymbol)pSymbol;
				//输出
				//SymID
				output.append(SymID+"\t");
				//FillColor
				output.append(pFillSymbol.getColor().getRGB()+"\t");
				//OutLineType
				output.append("-1\t");
				//OutLineWidth
				output.append(pFillSymbol.getOutline().getWidth()+"\t");
				//OutLineColor
				output.append(pFillSymbol.getOutline().getColor().getRGB()+"\r\n");
			}
			output.flush();
			}finally{
				output.close();
			}
		}catch(EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}
	
	/**
	 * Creates PolygonSymbol.sym if needed, writes its header when the file has no lines yet, and
	 * appends the renderer's symbols starting at SymID nCount + 1.
	 */
	private void WriteSymbol(String path)throws AutomationException,IOException,EcityException
	{
		try{
			IGeoFeatureLayer pGeoFeatureLayer=(IGeoFeatureLayer)m_layer;
			IFeatureRenderer pFeatureRenderer=pGeoFeatureLayer.getRenderer();
			if(pFeatureRenderer==null)
			{
				throw new EcityException("Polygon render is null!");
			}
			//创建符号文件
			if(!this.FileExistAndCreate(path, "PolygonSymbol.sym"))
			{
				throw new EcityException("Create Polygon Symbol File fail!");
			}
			File file = new File(path+"\\PolygonSymbol.sym");
			int nCount=GetFileLines(path+"\\PolygonSymbol.sym");
			if(nCount==0)//第一次写入需要加标头
			{
				BufferedWriter outPutField = new BufferedWriter(new FileWriter(file));
				outPutField.write("SymID" + "\t");
				outPutField.write("FillColor" + "\t");
				outPutField.write("OutLineType" + "\t");
				outPutField.write("OutLineWidth" + "\t");
				outPutField.write("OutLineColor" + "\r\n");
				outPutField.close();
			}
			
			//这里创建符号文件
			int SymID=nCount+1;
			// A simple renderer yields one symbol under the key "simple"; with nCount 0 it gets
			// SymID 1.
			if(pFeatureRenderer instanceof ISimpleRenderer)
			{
				ISimpleRenderer simpleRenderer=(ISimpleRenderer)pFeatureRenderer;
				ISymbol pSymbol=simpleRenderer.getSymbol();
				AppendSym(file,pSymbol,SymID,path);	
				//插入到HasMap中
				m_HasMap.put("simple", SymID);
			}
			else if(pFeatureRenderer instanceof IUniqueValueRenderer)
			{
				IUniqueValueRenderer pUniqueValueRenderer=(IUniqueValueRenderer)pFeatureRenderer;
				//记下渲染字段
				m_SymField=pUniqueValueRenderer.getField(0);
				// Unique values get consecutive SymIDs in renderer order, and m_SymField records
				// the field that features are later matched on.
				for(int i=0;i< pUniqueValueRenderer.getValueCount();i++)
				{
					String value=pUniqueValueRenderer.getValue(i);
					ISymbol pTempSymbol=pUniqueValueRenderer.getSymbol(value);
					AppendSym(file,pTempSymbol,SymID+i,path);	
					//插入到HasMap中
					m_HasMap.put(value, SymID+i);
				}
				
			}
		}catch(EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}
	
	private void WriteGeomAndAttr(String path) throws AutomationException,IOException,EcityException
	{
		try{
			IFeatureLayer pFeatureLayer=(IFeatureLayer)m_layer;
			IFeatureClass pFeatureClass=pFeatureLayer.getFeatureClass();
			//空间过滤
			ISpatialFilter pSpatialFiter=new SpatialFilter();
			// The where clause is set only when non-empty; the intersects test with m_Geometry
			// always applies.
			if(expression!=null && expression.length()>0){
				pSpatialFiter.setWhereClause(expression);
			}
			pSpatialFiter.setGeometryByRef(m_Geometry);
			pSpatialFiter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			// Recycling cursor: the feature object may be reused by the next nextFeature call, so
			// each feature is fully written before advancing.
			IFeatureCursor featureCursor=pFeatureClass.search(pSpatialFiter, true);
			
			IFeature feature=featureCursor.nextFeature();
			// With no matching features, no .pgn file is created.
			if(feature==null)//没找到要素
				return;
			
			//创建面文件
			if(!this.FileExistAndCreate(path, m_layer.getName()+".pgn"))
			{
				throw new EcityException("Create Polygon File fail!");
			}
			File file=new File(path+"\\"+m_layer.getName()+".pgn");
			//输出
			BufferedWriter outPut = new BufferedWriter(new FileWriter(file,true));
			outPut.append("OID" + "\t");
			outPut.append("Shape" + "\t");
			outPut.append("Symbol" + "\t");
			//先写入头
			ArrayList<Integer> fieldIndexArrList=new ArrayList<Integer>();
			//只输入个别字段
			for(int i=0;i<pFeatureClass.getFields().getFieldCount();i++)
			{
				IField pField=pFeatureClass.getFields().getField(i);
				if(this.IsChinaChar(pField.getName()))
				{
					fieldIndexArrList.add(i);
					outPut.append(pField.getName()+"\t");
				}
			}

			outPut.append("\r\n");
			while(feature!=null)
			{
				//判断坐标内容，需要判断面的拓扑关系经过简化之类的
				String strShape="";
				
			    //用于求出交集的几何多边形区域
				ITopologicalOperator4 pTop = (ITopologicalOperator4) feature.getShapeCopy();
				// The shape copy is simplified first so that intersect receives simple geometry.
				if (!pTop.isSimple()) {
					pTop.simplify();
				}				
				// The output Shape is the feature clipped to m_Geometry as a two-dimensional
				// result, not the full feature outline.
				IGeometry pInsectGeom = pTop.intersect(m_Geometry,
						esriGeometryDimension.esriGeometry2Dimension);				
				
				//这样求出的多边形为一个复合多边形实际上是多个多边形的集合，遍历其Ring
				IPolygon4 pPolygon2=(IPolygon4)pInsectGeom;
				IGeometryCollection pointPolygon=(IGeometryCollection)pPolygon2;
				// Each ring of the clipped polygon is written as "x,y" pairs separated by ";", and
				// the rings are separated by "|".
				for(int i=0;i<pointPolygon.getGeometryCount();i++) {
					//依次取出每个环
					Ring ring=(Ring)pointPolygon.getGeometry(i);
					for(int j=0;j<ring.getPointCount();j++) {
						IPoint pnt=ring.getPoint(j);
						strShape+=pnt.getX()+","+pnt.getY()+";";
					}
					// Drops the trailing ";" of the current ring; for example, "0,0;1,0;1,1;0,0;"
					// becomes "0,0;1,0;1,1;0,0" and then gains "|".
					strShape=strShape.substring(0, strShape.length()-1);
					strShape+="|";
				}
				
				//判断SymID
				int SymID = 0;
				if(m_SymField.length()>0)//按属性区分的情况
				{
					int index=feature.getFields().findField(m_SymField);
					Object objValue=feature.getValue(index);
					String value=objValue==null?null:objValue.toString();
					if(!m_HasMap.containsKey(value))
					{
						feature=featureCursor.nextFeature();
						continue;
					}
					else
					{
						SymID=m_HasMap.get(value);
					}
				}
				else
				{
					Integer simpleID=m_HasMap.get("simple");
					// Unlike the point export, a polygon gets no row when no simple SymID was
					// recorded.
					if(simpleID==null)
					{
						feature=featureCursor.nextFeature();
						continue;
					}
					SymID=simpleID;
				}
				// The row holds OID, the ring string and SymID, followed by the selected attribute
				// values, with null values written as empty cells.
				outPut.append(feature.getOID()+"\t"+strShape+"\t"+SymID+"\t");
				//输出属性
				String strVal="";
				for(int j=0;j<fieldIndexArrList.size();j++)
				{
					strVal="";
					if(feature.getValue(fieldIndexArrList.get(j))!=null)
					{
						strVal=feature.getValue(fieldIndexArrList.get(j)).toString();
					}
					outPut.append(strVal+"\t");
				}
				outPut.append("\r\n");
				//继续下一要素
				feature=featureCursor.nextFeature();
			}
			outPut.flush();
			outPut.close();
		}catch(EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}
	
	/**
	 * Always writes symbols. When bIsTemplate is false, it then writes geometry and attributes,
	 * which rely on the SymIDs recorded in the preceding step.
	 */
	public void WritePolygon(String path, boolean bIsTemplate)throws IOException,EcityException
	{
		if(m_layer==null)
		{
			throw new EcityException("Polygon layer is null!");
		}
		//数据符号化
		WriteSymbol(path);
		if(!bIsTemplate)
		{
			//几何和属性
			WriteGeomAndAttr(path);
		}
	}
}
