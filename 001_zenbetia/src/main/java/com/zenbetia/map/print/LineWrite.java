/*
 * Exports the line features of one layer that meet a filter geometry and an optional where clause
 * to tab-separated text files in a folder. WriteLine first runs WriteSymbol, which appends the
 * renderer's line symbols to LineSymbol.sym, records in m_HasMap the symbol ID each renderer value
 * got, and sets m_SymField for unique-value renderers. Only after that does WriteGeomAndAttr write
 * <layer name>.lin, looking up each feature's symbol ID in that map, so the two calls must run in
 * this order.
 */
package com.zenbetia.map.print;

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
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.ITopologicalOperator;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LineWrite extends BaseWrite {
	private ILayer m_layer;
	private IGeometry m_Geometry;
	/**
	 * Maps a renderer value, or the key "simple" for a single-symbol renderer, to the ID of its
	 * row in LineSymbol.sym.
	 */
	private HashMap<String, Integer> m_HasMap;
	/**
	 * Holds the renderer's first value field for unique-value renderers and stays empty otherwise;
	 * WriteGeomAndAttr relies on that emptiness to choose single-symbol lookup.
	 */
	private String m_SymField;
	private String expression;

	public LineWrite(ILayer layer, IGeometry pGeometry,String expression) {
		m_layer = layer;
		m_Geometry = pGeometry;
		m_HasMap = new HashMap<String, Integer>();
		m_SymField = "";
		this.expression = expression;

	}

	/**
	 * Appends the row "ID, -1, width, RGB" and returns true. A null symbol returns false with
	 * nothing written, while a symbol that is not a line symbol writes no row but still returns
	 * true, so its ID gets mapped anyway.
	 */
	private boolean AppendSym(File file, ISymbol pSymbol, int SymID, String path)
			throws IOException {
		if (pSymbol == null)
			return false;
		BufferedWriter output = new BufferedWriter(new FileWriter(file, true));
		if (pSymbol instanceof ILineSymbol) {
			ILineSymbol pLineSymbol = (ILineSymbol) pSymbol;

			output.append(SymID + "\t"); // 符号ID

			output.append("-1" + "\t"); // 符号所属类型

			output.append(pLineSymbol.getWidth() + "\t"); // 线宽

			output.append(pLineSymbol.getColor().getRGB() + "\r\n"); // 线颜色

		}

		output.flush();
		output.close();

		return true;
	}

	/**
	 * Returns false when the renderer is null, when it is neither simple nor unique-value (bIsSuc
	 * stays false), or when a unique-value renderer has no values or meets a null symbol.
	 */
	private boolean WriteSymbol(String path) throws AutomationException,
			IOException {
		boolean bIsSuc = false;

		if (!FileExistAndCreate(path, "LineSymbol.sym"))
			return false;

		IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer) m_layer;
		IFeatureRenderer pFeatureRenderer = pGeoFeatureLayer.getRenderer();

		if (pFeatureRenderer == null)
			return false;

		File file = new File(path + "\\LineSymbol.sym"); // 写入符号信息

		int nCount = GetFileLines(path + "\\LineSymbol.sym"); // 计算已有的符号行数
		if (nCount == 0) // 写入头信息
		{
			BufferedWriter outPutHead = new BufferedWriter(new FileWriter(file));

			outPutHead.write("SymID" + "\t");
			outPutHead.write("LineType" + "\t");
			outPutHead.write("LineWidth" + "\t");
			outPutHead.write("LineColor" + "\r\n");

			outPutHead.close();
		}

		// IDs continue after the count GetFileLines reports, so exports into one folder share one
		// numbering; an empty file gets the header and its first symbol gets ID 1.
		int SymID = nCount + 1;

		if (pFeatureRenderer instanceof ISimpleRenderer) {
			ISimpleRenderer simpleRenderer = (ISimpleRenderer) pFeatureRenderer;
			ISymbol pSymbol = simpleRenderer.getSymbol();

			bIsSuc = AppendSym(file, pSymbol, SymID, path);
			if (bIsSuc)
				m_HasMap.put("simple", SymID);

		} else if (pFeatureRenderer instanceof IUniqueValueRenderer) {
			IUniqueValueRenderer pUniqueValueRenderer = (IUniqueValueRenderer) pFeatureRenderer;

			m_SymField = pUniqueValueRenderer.getField(0);
			// Values get consecutive IDs: with SymID 4 and values "A" and "B", rows 4 and 5 are
			// written and the map becomes {A=4, B=5}.
			for (int i = 0; i < pUniqueValueRenderer.getValueCount(); i++) {
				String value = pUniqueValueRenderer.getValue(i);
				ISymbol pTempSymbol = pUniqueValueRenderer.getSymbol(value);

				bIsSuc = AppendSym(file, pTempSymbol, SymID + i, path);
				if (!bIsSuc)
					return bIsSuc;

				m_HasMap.put(value, SymID + i);
			}

		}

		return bIsSuc;

	}

	private boolean WriteGeomAndAttr(String path) throws AutomationException,
			IOException {
		IFeatureLayer pFeatureLayer = (IFeatureLayer) m_layer;
		IFeatureClass pFeatureClass = pFeatureLayer.getFeatureClass();

		ISpatialFilter pSpatialFiter = new SpatialFilter();
		if(expression!=null && expression.length()>0){
			pSpatialFiter.setWhereClause(expression);
		}
		pSpatialFiter.setGeometryByRef(m_Geometry);
		pSpatialFiter.setSpatialRel(1);

		// True requests a recycling cursor, so each feature object is valid only until the next
		// nextFeature call, and every value is read before advancing.
		IFeatureCursor featureCursor = pFeatureClass.search(pSpatialFiter, true);
		try {
		IFeature feature = featureCursor.nextFeature();

		// With no matching feature this returns false before any .lin file exists, though
		// LineSymbol.sym has already been appended to.
		if (feature == null)
			return false;

		if (!FileExistAndCreate(path, m_layer.getName() + ".lin"))
			return false;

		File file = new File(path + "\\" + m_layer.getName() + ".lin");
		// Append mode means each call adds a fresh header row and its features after any earlier
		// content.
		BufferedWriter outPut = new BufferedWriter(new FileWriter(file, true)); // 写入要素集合
		try {

		// 写入头信息
		outPut.append("OID" + "\t"); // 要素ID
		outPut.append("Shape" + "\t"); // 要素几何形状
		outPut.append("Symbol" + "\t");

		// Keeps the indexes of the fields that pass IsChinaChar, so data rows print values in the
		// same order as these header columns.
		ArrayList<Integer> fieldIndexArrList = new ArrayList<Integer>();
		for (int i = 0; i < pFeatureClass.getFields().getFieldCount(); i++) {
			IField pField = pFeatureClass.getFields().getField(i);
			if (IsChinaChar(pField.getName())) {
				fieldIndexArrList.add(i);
				outPut.append(pField.getName() + "\t");
			}
		}

		outPut.append("\r\n");

		int SymID = 0; // 符号ID

		for (; feature != null; feature = featureCursor.nextFeature()) {
			IPolyline pPolyline = (IPolyline) feature.getShapeCopy();
			ITopologicalOperator pTop = (ITopologicalOperator) pPolyline;
			// Clips each polyline to the filter geometry and writes only the clipped vertices as
			// "x,y;" pairs: points (1.0,2.0) and (3.0,4.0) give "1.0,2.0;3.0,4.0;".
			IGeometry pInsectGeom = pTop.intersect(m_Geometry, 2);
			IPointCollection pPointColl = (IPointCollection) pInsectGeom;

			String strShape = "";
			for (int k = 0; k < pPointColl.getPointCount(); k++)
				strShape = strShape + pPointColl.getPoint(k).getX() + ","
						+ pPointColl.getPoint(k).getY() + ";";

			// A non-empty m_SymField means unique-value symbology. The feature's m_SymField
			// value, as a string, picks the renderer value; a value not among them is skipped.
			if (m_SymField.length() > 0) // 非单一符号，需要拿到符号对应的属性字段
			{
				int index = feature.getFields().findField(m_SymField);
				if (feature.getValue(index) == null) // 属性值为空的要素不输出
					continue;
				String value = feature.getValue(index).toString();
				if (!m_HasMap.containsKey(value)) // 渲染值之外的要素不输出
					continue;
				SymID = m_HasMap.get(value).intValue();

			} else
				// 单一符号
				SymID = m_HasMap.get("simple").intValue();

			// 写入要素信息
			outPut.append(feature.getOID() + "\t" + strShape + "\t" + SymID
					+ "\t");

			for (int j = 0; j < fieldIndexArrList.size(); j++) {
				String strVal = "";
				// A null attribute becomes an empty column, so each row keeps the header's column
				// count.
				if (feature.getValue(fieldIndexArrList.get(j)) != null)
					strVal = feature.getValue(fieldIndexArrList.get(j))
							.toString();

				outPut.append(strVal + "\t");
			}

			outPut.append("\r\n");
		}

		outPut.flush();
		} finally {
			outPut.close();
		}

		return true;
		} finally {
			// Releases the cursor on every exit path, including the early false returns and
			// exceptions.
			Cleaner.release(featureCursor);
		}

	}

	/**
	 * A null layer returns false at once; otherwise true only when both steps succeed.
	 */
	public boolean WriteLine(String path) throws IOException {
		if (m_layer == null)
			return false;

		if (!WriteSymbol(path))
			return false;

		if (!WriteGeomAndAttr(path))
			return false;

		return true;
	}
}
