/*
 * Exports a point layer's symbology and, optionally, its features to tab-separated text files in
 * the directory given by path, joining file names with a backslash. WriteSymbol runs first: it
 * appends one row per renderer symbol to PointSymbol.sym and records each row's SymID in m_HasMap,
 * and for a unique-value renderer it stores the renderer field in m_SymField. WriteGeomAndAttr
 * then queries features that intersect m_Geometry and match the optional expression. It writes
 * them to <layer name>.pnt, tagging each row with the SymID looked up in m_HasMap, so it depends
 * on WriteSymbol having already filled that map.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.exception.EcityException;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ISimpleRenderer;
import com.esri.arcgis.carto.IUniqueValueRenderer;
import com.esri.arcgis.display.ICharacterMarkerSymbol;
import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.IMultiLayerMarkerSymbol;
import com.esri.arcgis.display.IPictureMarkerSymbol;
import com.esri.arcgis.display.ISimpleMarkerSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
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
import java.util.UUID;

import javax.imageio.ImageIO;

public class PointWrite extends BaseWrite {
	
	private ILayer m_layer;
	private IGeometry m_Geometry;
	/**
	 * Maps a renderer value string, or the fixed key "simple" for a simple renderer, to the SymID
	 * written for it in PointSymbol.sym.
	 */
	private HashMap<String,Integer> m_HasMap;
	/**
	 * Name of the unique-value renderer field; it stays empty for a simple renderer, and that
	 * emptiness is what WriteGeomAndAttr tests to choose how it looks up a SymID.
	 */
	private String m_SymField;
	/**
	 * Optional attribute where clause; null or empty means only the spatial test is applied.
	 */
	private String expression;
	
	public PointWrite(ILayer layer,IGeometry pGeometry,String expression)
	{
		m_layer=layer;
		m_Geometry=pGeometry;
		m_HasMap=new HashMap<String,Integer>();
		m_SymField="";
		this.expression = expression;
	}
	
	/**
	 * Appends one row for pSymbol to the already-created symbol file. The Type column is 0 for a
	 * simple marker, 1 for a character marker and 2 for a picture marker; any other symbol kind
	 * opens the file and appends nothing. For a picture marker it also writes a PNG under path.
	 */
	private void AppendSym(File file,ISymbol pSymbol,int SymID,String path)throws IOException,EcityException
	{
		try{
			if(pSymbol==null)
			{
				throw new EcityException("Point Symbol is null!");
			}
			//输出
			BufferedWriter output = new BufferedWriter(new FileWriter(file,true));
			
			//1.简单点符号
			if(pSymbol instanceof ISimpleMarkerSymbol)
			{
				// Simple markers fill the CharIndex and FontName columns with empty tab-terminated
				// cells and have no StringPath value, so each row keeps the same column positions
				// as the header.
				ISimpleMarkerSymbol pSimpleMarkerSymbol=(ISimpleMarkerSymbol)pSymbol;
				//输出
				//SymID
				output.append(SymID+"\t");
				//Type
				output.append("0\t");
				//Size
				output.append(pSimpleMarkerSymbol.getSize()+"\t");
				//Color
				output.append(pSimpleMarkerSymbol.getColor().getRGB()+"\t");
				//Rotation
				output.append(pSimpleMarkerSymbol.getAngle()+"\t");
				//BasePoint
				output.append(pSimpleMarkerSymbol.getXOffset()+","+pSimpleMarkerSymbol.getYOffset()+"\t");
				//CharIndex
				output.append("\t");
				//FontName
				output.append("\t");
				output.append("\r\n");
			}
			else if(pSymbol instanceof IMultiLayerMarkerSymbol)
			{
				IMultiLayerMarkerSymbol pMMarkerSymbol=(IMultiLayerMarkerSymbol)pSymbol;
				if(pMMarkerSymbol!=null)
				{
				// Only the first layer of a multi-layer marker is inspected; any other layers are
				// not exported.
				IMarkerSymbol pMarkerSymbol=pMMarkerSymbol.getLayer(0);
				if(pMarkerSymbol instanceof ICharacterMarkerSymbol)//2.字符点符号
				{
					ICharacterMarkerSymbol pChartMarkSymbol=(ICharacterMarkerSymbol)pMarkerSymbol;
					//输出
					//SymID
					output.append(SymID+"\t");
					//Type
					output.append("1\t");
					//Size
					output.append(pChartMarkSymbol.getSize()+"\t");
					//Color
					output.append(pChartMarkSymbol.getColor().getRGB()+"\t");
					//Rotation
					output.append(pChartMarkSymbol.getAngle()+"\t");
					//BasePoint
					output.append(pChartMarkSymbol.getXOffset()+","+pChartMarkSymbol.getYOffset()+"\t");
					//CharIndex
					output.append(pChartMarkSymbol.getCharacterIndex()+"\t");
					//FontName
					output.append(pChartMarkSymbol.getFont().getName()+"\t");						
				    output.append("\r\n");
				}
				else if(pMarkerSymbol instanceof IPictureMarkerSymbol)//3.图形符号
				{
					IPictureMarkerSymbol pPictureMarkerSymbol=(IPictureMarkerSymbol)pMarkerSymbol;
					//输出
					//SymID
					output.append(SymID+"\t");
					//Type
					output.append("2\t");
					//Size
					output.append(pPictureMarkerSymbol.getSize()+"\t");
					//Color
					output.append("\t");
					//Rotation
					output.append(pPictureMarkerSymbol.getAngle()+"\t");
					    
					// A random UUID names the PNG, so repeated exports into the same directory do
					// not overwrite earlier images.
					UUID uid = UUID.randomUUID();
					/// 图片处理
					java.awt.Image img =  pPictureMarkerSymbol.getPicture().toImage();
					BufferedImage oldImg = (BufferedImage) img;
					BufferedImage bufImg = new BufferedImage(oldImg.getWidth(),oldImg.getHeight(),BufferedImage.TYPE_4BYTE_ABGR);
				           
				    //与左上角像素同色的像素作为背景，设为透明
				    int c = (int)oldImg.getRGB(0,0);
		           
				    // Copies the picture pixel by pixel. Any pixel equal to the top-left pixel is
				    // taken as background; all others keep their original ARGB value.
				    for(int i = 0;i< oldImg.getWidth();i++){
				    	for(int j = 0;j< oldImg.getHeight();j++){
				        
				        	if(oldImg.getRGB(i,j) == c){
				        		// Masking with 0xffffff keeps the RGB bits and zeroes the alpha
				        		// byte, so background pixels become fully transparent in the ABGR
				        		// image.
				        		bufImg.setRGB(i,j,c & 0xffffff);
				        		
				        	}else{
				        		bufImg.setRGB(i,j,oldImg.getRGB(i,j));
				        	}
				        
				    	}
				    }

				    /// 生成png 图片
				    FileOutputStream imgos = new FileOutputStream(path+"\\"+uid.toString()+".png");
				    ImageIO.write(bufImg, "png", imgos);
				    imgos.flush();
				    imgos.close(); 
				    //BasePoint
					int Height = oldImg.getData().getBounds().height;
					int Width = oldImg.getData().getBounds().width;
					// The base point is the image centre using integer division; for example, a 33
					// by 20 image gives "16,10".
					output.append((Width/2)+","+(Height/2)+"\t");
					//CharIndex
					output.append("\t");
					//FontName
					output.append("\t");
					//StringPath
					output.append(path+"\\"+uid.toString()+".png"+"\r\n");						
				}
				}
			}
			// Flushes and closes the appending writer for every symbol kind, including one for
			// which nothing was appended.
			output.flush();
			output.close();
		}catch(EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
		
	}
	
	/**
	 * Creates PointSymbol.sym if needed, writes the header row when the file has no lines yet, and
	 * then appends the renderer's symbols. SymIDs start at nCount + 1.
	 */
	private void WriteSymbol(String path)throws AutomationException,IOException,EcityException
	{
		try{
			IGeoFeatureLayer pGeoFeatureLayer=(IGeoFeatureLayer)m_layer;
			IFeatureRenderer pFeatureRenderer=pGeoFeatureLayer.getRenderer();
			if(pFeatureRenderer==null)
			{
				throw new EcityException("Point render is null!");
			}
			//创建符号文件
			if(!this.FileExistAndCreate(path, "PointSymbol.sym"))
			{
				throw new EcityException("Ceate Point Symbol File fail!");
			}
			
			File file = new File(path+"\\PointSymbol.sym");
			
			// nCount comes from the current line count of the file; when it is 0, the header is
			// written with a non-appending writer before any symbol rows.
			int nCount=GetFileLines(path+"\\PointSymbol.sym");
			if(nCount==0)//第一次写入需要加标头
			{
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
			
			//这里创建符号文件
			//SymID 对应一个Map
			//SymID,Type,Size,Color,Rotation,BasePoint,CharIndex,FontName,StringPath
			int SymID=nCount+1;
			// A simple renderer gives exactly one symbol, stored under the key "simple" so that
			// every feature can later take the same SymID.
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
				// Each renderer value takes a consecutive SymID; with nCount 0 and three values,
				// they get 1, 2 and 3. The value strings become the map keys that features are
				// matched against.
				for(int i=0;i< pUniqueValueRenderer.getValueCount();i++)
				{
					String value=pUniqueValueRenderer.getValue(i);
					ISymbol pTempSymbol=pUniqueValueRenderer.getSymbol(value);
					AppendSym(file,pTempSymbol,SymID+i,path);
					//插入到HasMap中
					m_HasMap.put(value, SymID + i);					
				}
			}
		}catch(EcityException e)
		{
			throw new EcityException(e.getMessage());
		}
	}
	
	private void WriteGeomAndAttr(String path)throws IOException,EcityException
	{
		try{
			IFeatureLayer pFeatureLayer=(IFeatureLayer)m_layer;
			IFeatureClass pFeatureClass=pFeatureLayer.getFeatureClass();
			//空间过滤
			ISpatialFilter pSpatialFiter=new SpatialFilter();
			if(expression!=null && expression.length()>0){
				pSpatialFiter.setWhereClause(expression);
			}
			pSpatialFiter.setGeometryByRef(m_Geometry);
			pSpatialFiter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			// The second argument requests a recycling cursor, so each nextFeature call may reuse
			// the previous feature object; values are read before advancing.
			IFeatureCursor featureCursor=pFeatureClass.search(pSpatialFiter, true);
			IFeature feature=featureCursor.nextFeature();
			// When nothing matches, the method returns before creating the .pnt file, so no empty
			// file appears.
			if(feature==null)//没找到要素
				return;
			
			//创建点文件
			if(!this.FileExistAndCreate(path, m_layer.getName()+".pnt"))
			{
				throw new EcityException("Create Point File fail!");
			}
			File file=new File(path+"\\"+m_layer.getName()+".pnt");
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
				// Only fields for which IsChinaChar returns true are exported; their indexes are
				// kept so that the data columns line up with the header.
				if(this.IsChinaChar(pField.getName()))
				{
					fieldIndexArrList.add(i);
					outPut.append(pField.getName()+"\t");
				}
			}
			outPut.append("\r\n");
			while(feature!=null)
			{
				//判断SymID
				int SymID = 0;
				// With a unique-value renderer, a feature whose field value is null or not among
				// the renderer values is skipped without writing a row.
				if(m_SymField.length()>0)//按属性区分的情况
				{
					int index=feature.getFields().findField(m_SymField);
					String value=feature.getValue(index)==null?null:feature.getValue(index).toString();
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
					// With a simple renderer but no "simple" entry, SymID stays 0 and the feature
					// is still written.
					Integer simpleID=m_HasMap.get("simple");
					if(simpleID!=null)
					{
						SymID=simpleID;
					}
				}
				// The Shape column is the point written as "x,y", for example "120.5,30.25".
				outPut.append(feature.getOID()+"\t"+((IPoint)(feature.getShapeCopy())).getX()+","+((IPoint)(feature.getShapeCopy())).getY()+"\t"+SymID+"\t");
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
	 * Symbols are always written. Geometry and attributes are written only when bIsTemplate is
	 * false, and they come after symbols because the row SymIDs come from m_HasMap.
	 */
	public void WritePoint(String path, boolean bIsTemplate)throws IOException,EcityException
	{
		if(m_layer==null)
		{
			throw new EcityException("Point Layer is null!");
		}
		//符号化
		WriteSymbol(path);
		if(!bIsTemplate)
		{
			//几何和属性
			WriteGeomAndAttr(path);
		}
	}
}
