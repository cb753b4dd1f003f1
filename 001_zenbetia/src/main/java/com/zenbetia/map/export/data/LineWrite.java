/*
 * Exports one line layer's renderer symbols and its features clipped to an area into tab-separated
 * text files under a directory path. WriteLine runs WriteSymbol first, which appends rows to
 * LineSymbol.sym and fills the shared state m_HasMap, m_SymField and lin_renderType.
 * WriteGeomAndAttr then uses that state to give each feature a symbol id while writing "<layer
 * name>.lin". When bIsTemplate is true, only the symbols are written. Directory and file names are
 * joined with a backslash.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.exception.EcityException;
import com.esri.arcgis.carto.IClassBreaksRenderer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ISimpleRenderer;
import com.esri.arcgis.carto.IUniqueValueRenderer;
import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.ITopologicalOperator;
import com.esri.arcgis.geometry.esriGeometryDimension;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Exports line layer symbols and features to tab-separated files
 */
public class LineWrite extends BaseWrite {
	
	private ILayer m_layer;
	private IGeometry m_Geometry;
	/**
	 * Maps a renderer key to the symbol id written in LineSymbol.sym; the key is "simple", a
	 * unique value, or a break's Double.toString text.
	 */
	private HashMap<String, Integer> m_HasMap;
	private String m_SymField;
	private String expression;
	/**
	 * Stays -1 unless WriteSymbol recognises the renderer (0 simple, 1 unique value, 2 class
	 * breaks); with -1 every feature row gets symbol id 0.
	 */
	private int lin_renderType = -1;
	public LineWrite(ILayer layer, IGeometry pGeometry,String expression)
	{
		m_layer = layer;
		m_Geometry =  pGeometry;
		m_HasMap = new HashMap<String, Integer>();
		m_SymField = "";
		this.expression = expression;
	}
	
	/**
	 * Reopens the file in append mode on each call and writes one row only for an ILineSymbol: id,
	 * line type -1, width and RGB colour; other symbol kinds write nothing, though the caller
	 * still maps the id.
	 */
	private void AppendSym(File file,ISymbol pSymbol,int SymID, String path) throws IOException, EcityException{
		try {
			if(pSymbol == null)
				throw new EcityException("LinSym is null!");
			BufferedWriter output = new BufferedWriter(new FileWriter(file,true));
			
			if(pSymbol instanceof ILineSymbol){
				ILineSymbol pLineSymbol = (ILineSymbol) pSymbol;
				output.append(SymID + "\t");
				output.append("-1" + "\t");//未考虑阴影线
				output.append(pLineSymbol.getWidth() + "\t");
				output.append(pLineSymbol.getColor().getRGB() + "\r\n");
			}
			
			output.flush();
			output.close();
		} catch (EcityException e) {
			throw new EcityException(e.getMessage());
		}
	}
	
	private void WriteSymbol (String path) throws AutomationException, IOException, EcityException{
		try {
			
			if(!FileExistAndCreate(path,"LineSymbol.sym")){
				throw new EcityException("Create LinSym fail!");
			}
			
			IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer)m_layer;
			IFeatureRenderer pFeatureRenderer = pGeoFeatureLayer.getRenderer();
			
			if(pFeatureRenderer == null){
				throw new EcityException("Line render is null!");
			}
			
			// The same name checked by FileExistAndCreate, joined to the directory with a
			// backslash.
			File file = new File(path + "\\LineSymbol.sym");
			int nCount = GetFileLines(path + "\\LineSymbol.sym");
			// FileWriter without the append flag truncates the file, so the header is written only
			// when GetFileLines reports zero lines.
			if(nCount == 0){//add head
				BufferedWriter outPutHead = new BufferedWriter(new FileWriter(file));
				outPutHead.write("SymID\t");
				outPutHead.write("LineType\t");
				outPutHead.write("LineWidth\t");
				outPutHead.write("LineColor\r\n");
				outPutHead.close();
			}
			
			// New ids continue from the reported line count, so an empty file gives ids starting
			// at 1.
			int SymID = nCount + 1;

			if(pFeatureRenderer instanceof ISimpleRenderer){
				lin_renderType = 0;
				ISimpleRenderer simpleRenderer = (ISimpleRenderer)pFeatureRenderer;
				ISymbol pSymbol = simpleRenderer.getSymbol();
				//Save symbol
				AppendSym(file, pSymbol, SymID, path);
				m_HasMap.put("simple", SymID);
				
			}
			else if(pFeatureRenderer instanceof IUniqueValueRenderer){
				lin_renderType = 1;
				IUniqueValueRenderer pUniqueValueRenderer	= (IUniqueValueRenderer) pFeatureRenderer;
				// Only the renderer's first field is used when feature values are matched later.
				m_SymField = pUniqueValueRenderer.getField(0);
				// Unique value i gets id SymID + i; with SymID 1 and three values, the ids are 1,
				// 2 and 3.
				for(int i = 0;i < pUniqueValueRenderer.getValueCount();i++ ){
					String value = pUniqueValueRenderer.getValue(i);
					ISymbol pTempSymbol = pUniqueValueRenderer.getSymbol(value);
					AppendSym(file, pTempSymbol, SymID + i, path);
					m_HasMap.put(value, SymID + i);
				}
			}
			else if(pFeatureRenderer instanceof IClassBreaksRenderer){
				lin_renderType = 2;
				IClassBreaksRenderer pClassBreaksRenderer = (IClassBreaksRenderer)pFeatureRenderer;
				m_SymField = pClassBreaksRenderer.getField();
				for(int i = 0;i < pClassBreaksRenderer.getBreakCount(); i++){
					Double value = pClassBreaksRenderer.getBreak(i);
					ISymbol pTempSymbol = pClassBreaksRenderer.getSymbol(i);
					AppendSym(file, pTempSymbol, SymID + i, path);
					// Break values are keyed by their Double text, so 10 becomes "10.0";
					// WriteGeomAndAttr parses these keys back to numbers.
					m_HasMap.put(value.toString(), SymID + i);
				}
			}
		} catch (EcityException e) {
			throw new EcityException(e.getMessage());
		}
	}

	private void WriteGeomAndAttr(String path) throws IOException, EcityException {
		IFeatureCursor featureCursor = null;
		try {
			IFeatureLayer pFeatureLayer = (IFeatureLayer)m_layer;
			IFeatureClass pFeatureClass = pFeatureLayer.getFeatureClass();
			ISpatialFilter pSpatialFiter = new SpatialFilter();
			if(expression!=null && expression.length()>0){
				pSpatialFiter.setWhereClause(expression);
			}
			pSpatialFiter.setGeometryByRef(m_Geometry);
			pSpatialFiter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			featureCursor = pFeatureClass.search(pSpatialFiter, true);
			IFeature feature = featureCursor.nextFeature();
			// If no feature intersects the geometry and matches the where clause, no .lin file is
			// created.
			if(feature == null)
				return;

			if(!FileExistAndCreate(path,m_layer.getName() + ".lin")){
				throw new EcityException("Create Lin fail!");
			}
			
			File file = new File(path + "\\" + m_layer.getName() + ".lin");
			
			// Append mode, so each call adds another header line and its rows after any existing
			// content.
			BufferedWriter outPut = new BufferedWriter(new FileWriter(file,true));

			//Write head
			outPut.append("OID\t");
			outPut.append("Shape\t");
			outPut.append("Symbol\t");
			ArrayList<Integer> fieldIndexArrList = new ArrayList<Integer>();
			for(int i = 0;i < pFeatureClass.getFields().getFieldCount();i++){
				IField pField = pFeatureClass.getFields().getField(i);
				// Only fields whose name passes IsChinaChar become attribute columns; their
				// indices are kept so each row's values line up with this header.
				if(IsChinaChar(pField.getName())){
					fieldIndexArrList.add(i);
					outPut.append(pField.getName() + "\t");
				}
			}
			outPut.append("\r\n");

			double[] symArr = null;
			if(lin_renderType == 2){
				// The keys come from m_HasMap, so equal break values collapse into one entry.
				symArr = new double[m_HasMap.size()];
				Object[] symOArr = m_HasMap.keySet().toArray();
				for(int i = 0;i < symOArr.length;i++)
					symArr[i] = Double.parseDouble(symOArr[i].toString());
				double temp = 0.0;
				// Selection sort into ascending order, because HashMap key order is unspecified
				// and the break lookup below needs ascending breaks.
				for(int i = 0,j,k;i < symArr.length-1;i++){
					k = i;
					for(j = i+1;j < symArr.length;j++)
						if(symArr[j] < symArr[k])
							k = j;
					temp = symArr[i];
					symArr[i] = symArr[k];
					symArr[k] = temp;
				}
			}
			
			int SymID = 0;
			while(feature!=null){
				IPolyline pPolyline = (IPolyline)feature.getShapeCopy();
				ITopologicalOperator pTop = (ITopologicalOperator)pPolyline;
				// Keeps only the one-dimensional part of the line inside the export geometry; its
				// vertices are joined as "x,y;", for example "1.0,2.0;3.0,4.0;".
				IGeometry pInsectGeom = pTop.intersect(m_Geometry, esriGeometryDimension.esriGeometry1Dimension);
				IPointCollection pPointColl = (IPointCollection)pInsectGeom;
				String strShape = "";
				for(int k = 0;k < pPointColl.getPointCount();k++){
					strShape = strShape + pPointColl.getPoint(k).getX() + "," + pPointColl.getPoint(k).getY() + ";";
				}
				
				if(lin_renderType == 0){
					SymID = m_HasMap.get("simple");
				}
				if(lin_renderType == 1){
					// The field value is compared as text; a feature whose value is not one of the
					// renderer's values gets no output row.
					int index = feature.getFields().findField(m_SymField);
					String value = feature.getValue(index) == null ? null : feature.getValue(index).toString();
					if(!m_HasMap.containsKey(value)){
						feature = featureCursor.nextFeature();
						continue;
					}
					SymID = m_HasMap.get(value);
				}
				else if(lin_renderType == 2){
					int index = feature.getFields().findField(m_SymField);
					Object rawValue = feature.getValue(index);
					// Features with a null break value get no output row.
					if(rawValue == null){
						feature = featureCursor.nextFeature();
						continue;
					}
					// The value's text is parsed as a double, so non-numeric text throws
					// NumberFormatException.
					Double value = Double.parseDouble(rawValue.toString());
					Double tempSym1,tempSym2;
					// Breaks are ascending. A value below the first break takes the first break's
					// symbol, and a value in [break j, break j+1) takes the upper break's symbol.
					// With breaks 10, 20, 30: 5 maps to 10, 15 maps to 20, and 25 maps to 30. A
					// value at or above the last break takes the last break's symbol.
					if(symArr.length > 0)
						SymID = m_HasMap.get(Double.toString(symArr[symArr.length - 1]));
					for(int j = 0;j < symArr.length - 1;j++){
						tempSym1 = symArr[j]; tempSym2 = symArr[j+1];
						if(value < tempSym1){
							SymID = m_HasMap.get(tempSym1.toString());
							break;
						}else if(value >= tempSym1 && value <tempSym2){
							SymID = m_HasMap.get(tempSym2.toString());
							break;
						}
					}
					
				}
				
				// Each row holds the OID, the clipped shape, the symbol id, then each selected
				// attribute (empty when null), every column followed by a tab.
				outPut.append(feature.getOID() + "\t" + strShape + "\t" + SymID + "\t");
				for(int j = 0;j < fieldIndexArrList.size();j++){
					String strVal = "";
					if(feature.getValue(fieldIndexArrList.get(j)) != null)
						strVal = feature.getValue(fieldIndexArrList.get(j)).toString();
					outPut.append(strVal+"\t");					
				}
				outPut.append("\r\n");
				
				feature = featureCursor.nextFeature();
			}
			outPut.flush();
			outPut.close();
		} catch (EcityException e) {
			throw new EcityException(e.getMessage());
		} finally {
			// The cursor is released whether the loop ends normally or throws.
			if(featureCursor != null)
				Cleaner.release(featureCursor);
		}
	}
	
	/**
	 * Throws if the layer is null; the layer is cast to IGeoFeatureLayer and IFeatureLayer further
	 * on.
	 */
	public void WriteLine(String path,boolean bIsTemplate) throws IOException,EcityException{
		if(m_layer == null){
			throw new EcityException("layer is null");
		}
		// Must run before WriteGeomAndAttr, since it sets lin_renderType, m_SymField and m_HasMap,
		// which the feature rows depend on.
		WriteSymbol(path);
		if(!bIsTemplate)
			WriteGeomAndAttr(path);
	}
}
