/*
 * Exports the annotation features of a layer that intersect a given geometry, optionally narrowed
 * by a where clause, into tab-separated text files inside the directory path. WriteAnno runs one
 * spatial search and appends one row per feature to the layer's anno file: its OID, the centre of
 * its annotation envelope, its text and a symbol ID. When any feature matches, it also appends one
 * symbol row to AnnoSymbol.sym, read from the first feature's text symbol. File creation and line
 * counting come from BaseWrite, and file names are joined to path with a backslash.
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
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
* @Description: 写标注文件类
 */
public class AnnoWrite extends BaseWrite {

  	/**
  	 * WriteAnno casts this to IFeatureLayer and casts each found feature to IAnnotationFeature2.
  	 */
  	private ILayer    m_layer    = null;    //导图层
  	private IGeometry m_Geometry = null;    //几何体对象，用于作为空间过滤条件
  	/**
  	 * Optional where clause; null or empty leaves the spatial test alone to select features.
  	 */
  	private String    expression;

  	/**
  	 * @Description : 构造方法
  	 * @param layer 图层
  	 * @param pGeometry 几何体
  	 * @param expression 定义查询
  	 */
  	public AnnoWrite(ILayer layer, IGeometry pGeometry, String expression){
    	this.m_layer = layer;
    	this.m_Geometry = pGeometry;
    	this.expression = expression;
  	}

  	/**
  	 * @Description : 导出标注
  	 * @param path 导出文件路径
  	 * @param bIsTemplate 是否导出模版
  	 */
  	public void WriteAnno(String path, boolean bIsTemplate) throws IOException, EcityException {

    	try {
      		// Both are required even in template mode, so a null layer or geometry fails before
      		// any file is touched.
      		if (this.m_layer == null || this.m_Geometry == null){
        		throw new EcityException("Anno or Geometry is null!");
      		}

		// Template mode returns here, creating and writing nothing.
		if (bIsTemplate)
      		{
        		return;
      		}

		  	// 获取feature Layer
		  	IFeatureLayer pFeatureLayer = (IFeatureLayer) this.m_layer;
		  	IFeatureClass pFeatureClass = pFeatureLayer.getFeatureClass();

		  	//空间过滤条件
		  	ISpatialFilter pSpatialFiter = new SpatialFilter();

		  	if (this.expression != null && this.expression.length() > 0) {
		  		pSpatialFiter.setWhereClause(this.expression);
			}

			pSpatialFiter.setGeometryByRef(this.m_Geometry);
		  	pSpatialFiter.setSpatialRel(com.esri.arcgis.geodatabase.esriSpatialRelEnum.esriSpatialRelIntersects);

		  	//查询
		  	IFeatureCursor featureCursor = pFeatureClass.search(pSpatialFiter,true);
		  	BufferedWriter  outPut       = null;
		  	// The search uses a recycling cursor, so nextFeature may reuse one feature object;
		  	// each feature's values are read before the next call.
		  	try {

		  	//获取第一个Feature
		  	IFeature feature = featureCursor.nextFeature();

		  	//  写标注文件anno
		  	if (!this.FileExistAndCreate(path, this.m_layer.getName() + ".Anno")) {
		  		throw new RuntimeException("Create Anno File Fail!");
			}

		  	// Opened in append mode, so each export adds its rows after whatever the file already
		  	// holds; only a new or empty file gets the header line.
		  	File fileGeoAndAttr          = new File(path + "\\" + this.m_layer.getName() + ".anno");
		  	boolean newFile              = fileGeoAndAttr.length() == 0;
		  	outPut                       = new BufferedWriter(new FileWriter(fileGeoAndAttr,true));
		  	outPut.append(newFile ? "OID\tShape\tTextString\tSymbol\t" : "");

		  	// Indexes of the attribute fields exported as extra columns, in field order; the same
		  	// list drives the header and every row, so the columns stay aligned.
		  	ArrayList<Integer> fieldIndexArrList = new ArrayList<Integer>();

		  	//获得要素类的所有字段
		  	for (int i = 0; i < pFeatureClass.getFields().getFieldCount(); i++) {
		  		IField pField = pFeatureClass.getFields().getField(i);

				if (BaseWrite.IsChinaChar(pField.getName())){

					fieldIndexArrList.add(i);
					outPut.append(newFile ? pField.getName() + "\t" : "");
				}
			}

		  	// Only a new file gets this line break; an existing file gets nothing before the new
		  	// rows.
		  	outPut.append(newFile ? "\r\n" : "");

		  	if (!this.FileExistAndCreate(path, "AnnoSymbol.sym")) {
		  		throw new RuntimeException("Create AnnoSym File Fail!");
			}

		  	// With no matching feature, a new file's header is still flushed by the close in the
		  	// finally block, but no symbol row is added.
		  	if (feature == null) {
		  		return;
		  	}

		  	ITextElement pTextElement = (ITextElement) ((IAnnotationFeature2) feature).getAnnotation();
			File file                    = new File(path + "\\AnnoSymbol.sym");
			// The count includes the header: an empty file gives 0 and SymID 1, while a file
			// holding the header and one symbol row gives 2 and SymID 3.
			int nCount               = this.GetFileLines(path + "\\AnnoSymbol.sym");
			BufferedWriter outPutSym = new BufferedWriter(new FileWriter(file, true));

			if (nCount == 0) {
				outPutSym.write("SymID\t");
				outPutSym.write("FontName\t");
				outPutSym.write("FontSize\t");
				outPutSym.write("Angle\t");
				outPutSym.write("FontColor\r\n");
			}

		  	// Every row written below carries this one ID, because the symbol is read from the
		  	// first feature only.
		  	int SymID = nCount + 1;

		  	outPutSym.append(SymID + "\t");

		  	//字体
          outPutSym.append(pTextElement.getSymbol().getFont().getName() + "\t");

          //字体大小，先用1表示
          outPutSym.append("1\t");

		  	//角度
		  	outPutSym.append(pTextElement.getSymbol().getAngle() + "\t");

		  	//颜色
		  	outPutSym.append(pTextElement.getSymbol().getColor().getRGB() + "\r\n");
			outPutSym.flush();
			outPutSym.close();

			while (feature != null) {
				// The label point is the centre of the annotation's envelope: XMin 10, XMax 20,
				// YMin 5 and YMax 9 give "15.0,7.0".
				IElement element = ((IAnnotationFeature2) feature).getAnnotation();
				pTextElement = (ITextElement) element;

				// 获取标注所在点
				String strShape = (element.getGeometry().getEnvelope()
          .getXMax()
          + element.getGeometry()
          .getEnvelope()
          .getXMin()) / 2 + "," + (element.getGeometry()
          .getEnvelope()
          .getYMax()
          + element.getGeometry()
          .getEnvelope()
          .getYMin()) / 2;

				outPut.append(feature.getOID()+"\t"+strShape+"\t"+
             pTextElement.getText()+"\t"+SymID+"\t");

				for (int j = 0; j < fieldIndexArrList.size(); j++) {
					String strVal = "";

					// A null value becomes an empty cell, so every row keeps the same number of
					// tabs.
					if (feature.getValue(fieldIndexArrList.get(j)) != null) {
						strVal = feature.getValue(fieldIndexArrList.get(j)).toString();
					}

					outPut.append(strVal + "\t");
				}

				outPut.append("\r\n");
				feature = featureCursor.nextFeature();
			}

			outPut.flush();
			outPut.close();
			} finally {
				if (outPut != null) {
					outPut.close();
				}
				// Runs whether the export succeeds or fails, so the cursor is always released.
				Cleaner.release(featureCursor);
			}
		} catch (EcityException e) {
			// Only the message is carried over; IOException and runtime exceptions pass through
			// this catch unchanged.
			throw new EcityException(e.getMessage());
		}
	}
}
