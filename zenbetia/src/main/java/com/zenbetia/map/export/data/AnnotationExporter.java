/*
 * Writes the annotation features of a feature layer that intersect a given geometry to a
 * tab-separated text file named after the layer, optionally narrowed by an attribute where clause.
 * It also appends one text-symbol description to a shared symbol file in the same folder.
 * exportAnno runs one spatial search and checks that at least one feature came back before it
 * creates any file. It then writes the symbol row from the first feature and streams every feature
 * as a row tagged with that symbol's ID. Both files are opened in append mode, so repeated exports
 * to one folder add rows, and headers go only into empty files.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.exception.EcityException;
import com.esri.arcgis.carto.IAnnotationFeature2;
import com.esri.arcgis.carto.IElement;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ITextElement;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

final class AnnotationExporter extends ExportBase {

	private ILayer layer;
	private IGeometry geometry;
	/**
	 * Optional attribute filter; when it is null or empty, only the spatial intersect test selects
	 * features.
	 */
	private String whereClause;
	
	public AnnotationExporter(ILayer layer,IGeometry geometry,String whereClause){
		this.layer = layer;
		this.geometry = geometry;
		this.whereClause = whereClause;
	}
	
	/**
	 * 把Anno导出成文本文件
	 * @param path 要导出的文件
	 * @param binnerlayer 是否是内部layer
	 * @throws IOException 
	 * @throws EcityException 
	 */	
	public boolean exportAnno(String path,boolean binnerlayer) throws IOException, EcityException{
		
		IFeatureCursor fCursor = null;
		try{
		if(this.layer == null || this.geometry == null) 
			throw new EcityException("Anno or Geometry is null!");
		
		// Inner layers are skipped before any search or file work, and the method returns false.
		if(binnerlayer) return false;
		
		// The layer must be a feature layer whose class holds annotation features, because this
		// cast and the annotation casts below throw otherwise.
		IFeatureClass anno_fc = ((IFeatureLayer)layer).getFeatureClass();
			
		IFeature f = null;
		ISpatialFilter spatialFilter = new SpatialFilter();
		if(this.whereClause!=null&&this.whereClause.length()>0)
			spatialFilter.setWhereClause(this.whereClause); 
		spatialFilter.setGeometryByRef(this.geometry);//获取地图上图形范围，确定输出的属性范围
		spatialFilter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);//相交
		// With a recycling cursor, one feature object is reused, so each feature's values are read
		// completely before the next nextFeature call.
		fCursor = anno_fc.search(spatialFilter, true);		
		
		//确定文件是否存在，创建文件夹
		f = fCursor.nextFeature();			
		// When no feature intersects, nothing is created on disk and the result is false.
		if(f == null) return false;
			
		if(!this.ensureFile(path, this.layer.getName()+".Anno"))
			 throw new RuntimeException("Create Anno File Fail!");
		File anno = new File(path + "\\" + this.layer.getName()+".anno");
		// This length is read before the writer opens the file in append mode, so the header row
		// is written only when the file is new or empty.
		boolean newAnno = anno.length() == 0;
		BufferedWriter BW_anno = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(anno,true),"utf-8"));				
		int count=0; 			
		try{
		if(newAnno)
			BW_anno.append("OID" + "\t"+"Shape"+"\t"+"TextString"+"\t"+"Symbol"+"\t");
			
		//字段信息：字段名只被读取，不写入文件
		ArrayList<Integer> extFieldIndex = new ArrayList<Integer>();					 
        for (int i = 0; i < anno_fc.getFields().getFieldCount(); i++) {			
            anno_fc.getFields().getField(i).getName();
        }
         //字段信息写完
         if(newAnno)
             BW_anno.append("\r\n");

     if(!ensureFile(path,"AnnoSymbol.sym"))
    	 throw new RuntimeException("Create AnnoSym File Fail!");
	 // The symbol comes from the first feature only, and every row written below carries this one
	 // symbol ID whatever each feature's own symbol is.
	 ITextElement anno_ele = (ITextElement)((IAnnotationFeature2)f).getAnnotation();
     File annoSym = new File(path + "\\AnnoSymbol.sym");
     BufferedWriter BW_annoSym = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(annoSym,true),"utf-8"));
     int symbolID;
     try{
     //获取符号文件已有行数
     int symCount = this.countLines(path + "\\AnnoSymbol.sym");
		if(symCount ==0){
			BW_annoSym.write("SymID" + "\t");
			BW_annoSym.write("FontName" + "\t");
			BW_annoSym.write("FontSize" + "\t");
			BW_annoSym.write("Angle"+ "\t");
			BW_annoSym.write("FontColor"+"\r\n");
		}
		// The new ID is the line count plus one: an empty file gets the header and ID 1, and a
		// count of 3 gives ID 4.
		symbolID =symCount +1;
		BW_annoSym.append(symbolID + "\t");
		BW_annoSym.append(anno_ele.getSymbol().getFont().getName()+ "\t");	
		BW_annoSym.append(anno_ele.getSymbol().getSize() + "\t");
		BW_annoSym.append(anno_ele.getSymbol().getAngle() + "\t");
		BW_annoSym.append(anno_ele.getSymbol().getColor().getRGB() + "\r\n");
		BW_annoSym.flush();
		} finally {
		BW_annoSym.close();
		}
			
 		while(f!=null){
 			IAnnotationFeature2 fea_anno = (IAnnotationFeature2)f;
 			IElement f_annoElement = fea_anno.getAnnotation();
 			ITextElement f_anno = (ITextElement)f_annoElement;
 			IEnvelope f_env = f_annoElement.getGeometry().getEnvelope();
 			// Shape is the centre of the annotation's envelope: XMin 10 and XMax 14 give X 12,
 			// which is written as 12.000000.
 			double x_cd = (f_env.getXMax()+f_env.getXMin())/2;
 			double y_cd = (f_env.getYMax()+f_env.getYMin())/2;
 			// Locale.ROOT keeps the decimal separator a dot, so the comma between X and Y stays
 			// the only comma in the column.
 			String shape = String.format(Locale.ROOT,"%.6f",x_cd)+","+String.format(Locale.ROOT,"%.6f",y_cd);			
 			// Row columns follow the header order: OID, centre point, annotation text and symbol
 			// ID, each followed by a tab.
 			BW_anno.append(f.getOID()+"\t"+shape+"\t"+f_anno.getText()+"\t"+symbolID + "\t");
 			for (int i = 0; i < extFieldIndex.size(); i++)
 			{
 				String name = "";
 				if (f.getValue(extFieldIndex.get(i))!=null)
 				{
 					name = f.getValue(extFieldIndex.get(i)).toString();
 				}
 				BW_anno.append(name + "\t");
 			}
 			BW_anno.append("\r\n");
 			f = fCursor.nextFeature();
 			count++;
 		}									
 		BW_anno.flush();
		} finally {
 		BW_anno.close();
		}
 	// The first feature was already checked non-null, so the loop runs at least once and reaching
 	// this point means count is at least 1.
 	if(count> 0){
 		return true;
 	}else{
 		return false;
 	}
		}catch(EcityException er){
			// Only the message is carried into the rethrown exception.
			throw new EcityException(er.getMessage());
		}finally{
			// The cursor is released on every exit path, including the early false returns and
			// thrown exceptions.
			if(fCursor != null) Cleaner.release(fCursor);
		}
 	
	}
}
