/*
 * Exports the labels a feature layer draws dynamically inside a geometry at a given display scale.
 * WriteDynLabel identifies the features under the geometry once. It then handles each annotation
 * class that is displayed and within range at that scale: WriteSymbol appends the class's text
 * symbol to AnnoSymbol.sym, and WriteGeom appends the class's matching features to the layer's
 * _dyn.anno file. WriteSymbol returns the new symbol ID in slot 0 of an int array, and WriteGeom
 * writes that ID on each row. Both files are opened for appending, so repeated exports add rows.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.exception.EcityException;
import com.esri.arcgis.carto.IAnnotateLayerProperties;
import com.esri.arcgis.carto.IAnnotateLayerPropertiesCollection;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.IIdentify;
import com.esri.arcgis.carto.ILabelEngineLayerProperties;
import com.esri.arcgis.carto.IRowIdentifyObject;
import com.esri.arcgis.carto.IRowIdentifyObjectProxy;
import com.esri.arcgis.display.ITextSymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureProxy;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
* @Description: 动态标注类
 */
public class DynamicLabelWrite extends BaseWrite {

 	private IFeatureLayer                 m_FeatureLayer;    //动态标注要素图层
 	private IGeometry                     m_Geom;            //几何体，用于空间过滤条件
 	/**
 	 * Scale denominator, checked against the class's scale range or, failing that, the layer's.
 	 */
 	private double                        m_Scale;           //显示比例尺

 	/**
 	 * @Description : 构造方法
 	 * @param pFeatureLayer : 动态标注要素图层
 	 * @param pGeom : 几何体，用于空间过滤条件
 	 * @param scale 显示比例尺
 	 */
 	public DynamicLabelWrite(IFeatureLayer pFeatureLayer, IGeometry pGeom, double scale){
  		this.m_FeatureLayer = pFeatureLayer;
  		this.m_Geom         = pGeom;
  		this.m_Scale        = scale;
 	}

 	/**
 	 * @Description : 写动态标注的符号
 	 * @param path 导出文件路径
 	 * @param pTextSymbol : 动态标注的字体符号
 	 * @param SymID : 符号ID
 	 */
 	private void WriteSymbol(String path, ITextSymbol pTextSymbol, int[] SymID) throws IOException, EcityException {

  		try {
      		if (pTextSymbol == null){
        		throw new EcityException("TextSymbol is null!");
      		}

      		if (!this.FileExistAndCreate(path, "AnnoSymbol.sym")) {
    			throw new RuntimeException("Create AnnoSym File Fail!");
  			}

  			File file        = new File(path + "\\AnnoSymbol.sym");
  			int nCount       = this.GetFileLines(path + "\\AnnoSymbol.sym");
  			BufferedWriter outPutHead;
  			// An empty file first gets the header through a non-appending writer, then is reopened
  			// below for appending.
  			if (nCount == 0)
  			{
    			outPutHead = new BufferedWriter(new FileWriter(file));

    			outPutHead.write("SymID\t");
    			outPutHead.write("FontName\t");
    			outPutHead.write("FontSize\t");
    			outPutHead.write("Angle\t");
    			outPutHead.write("FontColor\r\n");
    			outPutHead.close();
  			}

  			// Out-parameter set to the line count before this row plus one, so an empty file
  			// yields 1 and a file with the header and one row yields 3.
  			SymID[0] = nCount + 1;

  			BufferedWriter outPutSym = new BufferedWriter(new FileWriter(file, true));
  			outPutSym.append(SymID[0] + "\t");

  			//字体
  			outPutSym.append(pTextSymbol.getFont().getName() + "\t");

  			//字体大小，先以1表示
  			outPutSym.append("1\t");

  			//角度
  			outPutSym.append(pTextSymbol.getAngle() + "\t");

  			//颜色
  			outPutSym.append(pTextSymbol.getColor().getRGB() + "\r\n");
  			outPutSym.flush();
  			outPutSym.close();
    } catch (EcityException e) {
    	throw new EcityException(e.getMessage());
    }
 	}

 	/**
 	 * @Description : 写动态标注的要素
 	 * @param path 导出文件路径
 	 * @param pArray : 识别得到的要素集合
 	 * @param strClassField : 分类字段
 	 * @param strClassValue : 分类值
 	 * @param strDispField : 显示字段
 	 * @param SymID : 符号ID
 	 */
 	private void WriteGeom(String path, IArray pArray, String strClassField, String strClassValue,
                    	String strDispField, int SymID) throws IOException, EcityException {
 		try {
	  		String name                  = this.m_FeatureLayer.getName() + "_dyn.anno";
	  		if (!this.FileExistAndCreate(path, name)) {
	    		throw new RuntimeException("Create dynAnno File Fail!");
	  		}

	  		File file                    = new File(path + "\\" + name);
	  		int nCount                   = this.GetFileLines(path + "\\" + name);
	  		BufferedWriter outPutHead;

	  		// This header and the rows below end with a bare line feed, unlike the CR-LF lines
	  		// AnnoWrite writes.
	  		if (nCount == 0) {
	    		outPutHead = new BufferedWriter(new FileWriter(file));

	    		outPutHead.write("OID\t");
	    		outPutHead.write("Shape\t");
	    		outPutHead.write("TextString\t");
	    		outPutHead.write("Symbol\t\n");
	    		outPutHead.flush();
	    		outPutHead.close();
	  		}

	  		BufferedWriter outPut = new BufferedWriter(new FileWriter(file, true));
	  		try {

	  		// Each element is an identify result; its row is wrapped as a feature so its OID,
	  		// attributes and shape can be read.
	  		for (int i = 0; i < pArray.getCount(); i++) {
	  			Object obj      = pArray.getElement(i);

	  			IRowIdentifyObject pRowIdenObj = new IRowIdentifyObjectProxy(obj);

	  			IFeatureProxy proxy = new IFeatureProxy(pRowIdenObj.getRow());

	  			int index;
	  			String strValue ="";

	  			// An empty class field gives "", which matches the empty class value WriteDynLabel
	  			// passes in that case, so every identified feature is written.
	  			if (strClassField.equals("")) {
	    			strValue = "";
	  			} else {

	    			index    = ((IFeature) proxy).getFields().findField(strClassField);
	    			strValue = ((IFeature) proxy).getValue(index) == null ? "" : ((IFeature) proxy).getValue(index).toString();
	  			}

	  			// Otherwise the field's text must equal strClassValue exactly; for the where
	  			// clause TYPE=1, only features whose TYPE reads "1" pass.
	  			if (strValue.equals(strClassValue)) {
	    			index    = ((IFeature) proxy).getFields().findField(strDispField);
	    			strValue = ((IFeature) proxy).getValue(index) == null ? "" : ((IFeature) proxy).getValue(index)
	                                                                                      .toString();
	    			String shape      = "";
	    			IPoint pnt        = null;
	    			double x          = 0;
	    			double y          = 0;
	    			IPolyline pPolyline;
	    			IPolygon pPolygon;

	    			if (this.m_FeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPoint) {
	      				pnt   = (IPoint) ((IFeature) proxy).getShapeCopy();
	      				shape = pnt.getX() + "," + pnt.getY();

	    			} else if (this.m_FeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolyline) {
	      				pPolyline = (IPolyline) ((IFeature) proxy).getShapeCopy();
	       				// The polyline's point is the mean of its end points, not a point along
	       				// the line: from (0,0) to (10,4) gives "5.0,2.0".
	       				x         = (pPolyline.getFromPoint().getX() + pPolyline.getToPoint().getX()) / 2;
	       				y         = (pPolyline.getFromPoint().getY() + pPolyline.getToPoint().getY()) / 2;
	       				shape     = x + "," + y;

	    			} else if (this.m_FeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolygon) {

	      				pPolygon  = (IPolygon) ((IFeature) proxy).getShapeCopy();
	       				x         = (pPolygon.getEnvelope().getXMin() + pPolygon.getEnvelope().getXMax()) / 2;
	       				y         = (pPolygon.getEnvelope().getYMin() + pPolygon.getEnvelope().getYMax()) / 2;

	       				shape = x + "," + y;
	   				}

	    			// Geometry types other than point, polyline and polygon still get a row, with
	    			// an empty Shape column.
	    			outPut.append(((IFeature) proxy).getOID() + "\t");
	    			outPut.append(shape + "\t");
	    			outPut.append(strValue + "\t");
	    			outPut.append(SymID + "\t\n");
	  			}
	  		}

	  		outPut.flush();
	  		} finally {
	  			outPut.close();
	  		}
    	} catch (Exception e) {
      		// Every failure here, including the RuntimeException for file creation and any IO
      		// error, is rethrown as an EcityException that carries only the message.
      		throw new EcityException(e.getMessage());
    	}
	}

 	/**
 	 * @Description : 写动态标注
 	 * @param path 导出文件路径
 	 */
 	public void WriteDynLabel(String path) throws AutomationException, IOException, EcityException {

 		try {

  			IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer) this.m_FeatureLayer;

  			// A null layer casts to null and ends the export here; a layer with labels switched
  			// off writes nothing.
  			if (pGeoFeatureLayer == null || !pGeoFeatureLayer.isDisplayAnnotation()) {
    			return;
  			}

  			IIdentify pIdentify = (IIdentify) this.m_FeatureLayer;

  			IArray pArray = pIdentify.identify(this.m_Geom);

  			if (pArray == null || pArray.getCount() == 0) {
    			return;
  			}

  			IAnnotateLayerPropertiesCollection pAnnLayerPropertiesColl = pGeoFeatureLayer.getAnnotationProperties();

  			double minSacle, maxScale;
  			for (int i = 0; i < pAnnLayerPropertiesColl.getCount(); i++) {

    			IAnnotateLayerProperties[] pAnnotateLayerProperties = new IAnnotateLayerProperties[10];

    			// queryItem fills slot 0 with the class's properties; only that slot is read.
    			pAnnLayerPropertiesColl.queryItem(i, pAnnotateLayerProperties, null, null);

    			if (!pAnnotateLayerProperties[0].isDisplayAnnotation()){
      				continue;
    			}

    			minSacle = pAnnotateLayerProperties[0].getAnnotationMinimumScale();
    			maxScale = pAnnotateLayerProperties[0].getAnnotationMaximumScale();

    			// When the class sets no scale range, the layer's own range applies.
    			if (minSacle == 0.0 && maxScale == 0.0) {
      				minSacle = this.m_FeatureLayer.getMinimumScale();
      				maxScale = this.m_FeatureLayer.getMaximumScale();
    			}

				//必须处于图层的显示比例尺范围内
    			if ((minSacle == 0 || this.m_Scale < minSacle) && (maxScale == 0 || this.m_Scale > maxScale)) {
      				String strWhere                                = pAnnotateLayerProperties[0].getWhereClause();
      				ILabelEngineLayerProperties pLabelEngineLayerPro = (ILabelEngineLayerProperties) pAnnotateLayerProperties[0];
      				String strDispField          = pLabelEngineLayerPro.getExpression();
      				ITextSymbol pTextSymbol      = pLabelEngineLayerPro.getSymbol();

      				String strClassField;
      				String strClassValue;
      				if (strWhere.equals("")) {
        				strClassField = "";
        				strClassValue = "";
      				} else {
        				// The clause is split at "=", so TYPE=1 gives field TYPE and value 1; a
        				// clause that does not yield two parts skips this class.
        				String[] whereParts = strWhere.split("=");
        				if (whereParts.length < 2) {
        					continue;
        				}
        				strClassField = whereParts[0];
        				strClassValue = whereParts[1];
      				}

      				// Drops the expression's first and last characters, so [NAME] becomes the
      				// field name NAME.
      				strDispField = strDispField.substring(1, strDispField.length() - 1);

      				int[] SymID = new int[2];

      				// Each exported class adds its own symbol row, then rescans all the identified
      				// features for its own rows.
      				this.WriteSymbol(path, pTextSymbol, SymID);
      				this.WriteGeom(path, pArray, strClassField, strClassValue, strDispField, SymID[0]);
    			}
  			}

		} catch (EcityException e) {
			// Only the message is carried over; AutomationException and IOException pass through
			// unchanged.
			throw new EcityException(e.getMessage());
		}
	}
}
