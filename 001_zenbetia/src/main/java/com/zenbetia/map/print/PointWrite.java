/*
 * Exports the point features of one layer that meet a filter geometry and an optional where clause
 * to tab-separated text files in a folder. WritePoint runs WriteSymbol first. It appends the
 * renderer's marker symbols to PointSymbol.sym, saves picture markers as PNG files in that folder,
 * fills m_HasMap with the symbol ID for each renderer value, and sets m_SymField for unique-value
 * renderers. WriteGeomAndAttr then writes <layer name>.pnt with each feature's OID, coordinates,
 * mapped symbol ID and selected attributes, so it depends on that earlier call.
 */
package com.zenbetia.map.print;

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
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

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
	 * Maps a renderer value, or "simple" for a single-symbol renderer, to the ID of its row in
	 * PointSymbol.sym.
	 */
	private HashMap<String, Integer> m_HasMap;
	/**
	 * Stays empty unless the renderer is unique-value; it then names the first value field and
	 * switches WriteGeomAndAttr to per-feature lookup.
	 */
	private String m_SymField;
	private String expression;

	public PointWrite(ILayer layer, IGeometry pGeometry,String expression) {
		m_layer = layer;
		m_Geometry = pGeometry;
		m_HasMap = new HashMap<String, Integer>();
		m_SymField = "";
		this.expression = expression;

	}

	/**
	 * Writes one row in the nine columns of the PointSymbol.sym header, with type 0, 1 or 2 chosen
	 * by the kind of symbol. A null symbol returns false; any other kind writes nothing but
	 * returns true, so its ID is still mapped.
	 */
	private boolean AppendSym(File file, ISymbol pSymbol, int SymID, String path)
			throws AutomationException, IOException {
		if (pSymbol == null)
			return false;
		BufferedWriter output = new BufferedWriter(new FileWriter(file, true));

		if (pSymbol instanceof ISimpleMarkerSymbol) {
			ISimpleMarkerSymbol pSimpleMarkerSymbol = (ISimpleMarkerSymbol) pSymbol;

			output.append(SymID + "\t"); // 符号ID

			output.append("0" + "\t"); // 符号所属类型

			output.append(pSimpleMarkerSymbol.getSize() + "\t"); // 大小

			output.append(pSimpleMarkerSymbol.getColor().getRGB() + "\t"); // 颜色:RGB

			output.append(pSimpleMarkerSymbol.getAngle() + "\t"); // 旋转角度

			output.append(pSimpleMarkerSymbol.getXOffset() + ","
					+ pSimpleMarkerSymbol.getYOffset() + "\t"); // 偏移位置X,Y

			// These two empty columns fill Index and FontName, and the line end leaves StringPath
			// empty.
			output.append("\t");

			output.append("\t");

			output.append("\r\n");

		}
		else if(pSymbol instanceof IMultiLayerMarkerSymbol)
		{
			IMultiLayerMarkerSymbol pMMarkerSymbol = (IMultiLayerMarkerSymbol) pSymbol;
			if(pMMarkerSymbol != null) 
			{
				// Only the first layer of a multi-layer marker is exported. Its kind chooses
				// between the character and picture branches, and any other kind writes no row.
				IMarkerSymbol pMarkerSymbol = pMMarkerSymbol.getLayer(0);
				if(pMarkerSymbol instanceof ICharacterMarkerSymbol)
				{
					ICharacterMarkerSymbol pChartMarkSymbol = (ICharacterMarkerSymbol)pMarkerSymbol;
					
					output.append(SymID + "\t"); // 符号ID
					output.append("1" + "\t"); 
					output.append(pChartMarkSymbol.getSize() + "\t"); //大小
					output.append(pChartMarkSymbol.getColor().getRGB() + "\t"); // 颜色:RGB
					output.append(pChartMarkSymbol.getAngle() + "\t"); // 旋转角度
					output.append(pChartMarkSymbol.getXOffset() + "," + pChartMarkSymbol.getYOffset() + "\t"); //偏移位置X,Y
					// After this comes FontName, and the empty column before the line end is
					// StringPath.
					output.append(pChartMarkSymbol.getCharacterIndex() + "\t"); //字体索引号，即Unicode码 
					output.append(pChartMarkSymbol.getFont().getName() + "\t"); //字体名称
					output.append("\r\n");
				}
				else if(pMarkerSymbol instanceof IPictureMarkerSymbol)
				{
					IPictureMarkerSymbol pPictureMarkerSymbol = (IPictureMarkerSymbol)pMarkerSymbol;
					
					output.append(SymID + "\t"); // 符号ID
					output.append("2" + "\t"); 
					output.append(pPictureMarkerSymbol.getSize() + "\t"); //大小
					// Picture markers write no color, so this column stays empty.
					output.append("\t"); // 颜色:RGB
					output.append(pPictureMarkerSymbol.getAngle() + "\t"); // 旋转角度
					
					/************保存图片到本地文件***********/
					UUID  uid = UUID.randomUUID();
					Image img = pPictureMarkerSymbol.getPicture().toImage();
					BufferedImage  oldImg = (BufferedImage) img;
					// The ABGR target type gives each pixel an alpha channel, which the
					// transparency step below needs.
					BufferedImage  bufImg = new BufferedImage(oldImg.getWidth(),oldImg.getHeight(),BufferedImage.TYPE_4BYTE_ABGR);
					// 与左上角像素同色的像素设为透明
					int c = oldImg.getRGB(0, 0);
			        for (int i = 0; i < oldImg.getWidth(); i++)
			            for (int j = 0; j < oldImg.getHeight(); j++)
			                if (oldImg.getRGB(i, j)==c)
			                	bufImg.setRGB(i, j, c&0xFFFFFF);
			                else{
			                	bufImg.setRGB(i, j, oldImg.getRGB(i, j));
			                }
			        FileOutputStream   imgos = new FileOutputStream(path+"\\"+uid.toString()+".png");
			        ImageIO.write(bufImg, "png", imgos);
			        imgos.flush();
			        imgos.close();
					
					/********************************************/

					int Height = oldImg.getData().getBounds().height; 
					int Width = oldImg.getData().getBounds().width;
					// The base point is the image center in pixels, using integer division: a
					// 33x20 image gives "16,10".
					output.append(Width/2 + "," + Height/2 + "\t"); //偏移位置X,Y
					output.append("\t");
					output.append("\t");
					// Index and FontName stay empty, and StringPath holds the full path of the
					// saved PNG.
					output.append(path+"\\"+uid.toString()+".png"+"\r\n");
					
				}
			}
			
		}

		output.flush();
		output.close();

		return true;
	}

	/**
	 * Checks the renderer before calling FileExistAndCreate. Returns false for a null renderer,
	 * for a renderer that is neither simple nor unique-value, or for a unique-value renderer with
	 * no values or with a null symbol.
	 */
	private boolean WriteSymbol(String path) throws AutomationException,
			IOException {
		boolean bIsSuc = false;

		IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer) m_layer;
		IFeatureRenderer pFeatureRenderer = pGeoFeatureLayer.getRenderer();

		if (pFeatureRenderer == null)
			return false;

		if (!FileExistAndCreate(path, "PointSymbol.sym"))
			return false;

		File file = new File(path + "\\PointSymbol.sym"); // 写入符号信息

		int nCount = GetFileLines(path + "\\PointSymbol.sym"); // 计算已有的符号行数
		if (nCount == 0) // 写入头信息
		{
			BufferedWriter outPutHead = new BufferedWriter(new FileWriter(file));

			outPutHead.write("SymID" + "\t"); // 符号ID
			outPutHead.write("Type" + "\t"); // 符号类型(0.SimpleMarker,1.CharMarker,2.BitmapMarker)
			outPutHead.write("Size" + "\t"); // 大小
			outPutHead.write("Color" + "\t"); // 颜色：RGB
			outPutHead.write("Rotation" + "\t"); // 旋转角度
			outPutHead.write("BasePnt" + "\t"); // 偏移位置X,Y
			outPutHead.write("Index" + "\t"); // 字体索引号，即Unicode码
			outPutHead.write("FontName" + "\t");
			outPutHead.write("StringPath" + "\r\n");

			outPutHead.close();

		}

		// Numbering continues after the count GetFileLines gives, so an empty file gets the header
		// and then ID 1.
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
			// Values get consecutive IDs: with SymID 7 and values "X" and "Y", rows 7 and 8 are
			// written and mapped.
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

		// True requests a recycling cursor, so a feature is valid only until the next nextFeature
		// call.
		IFeatureCursor featureCursor = pFeatureClass.search(pSpatialFiter, true);
		try {
		IFeature feature = featureCursor.nextFeature();

		// With no matching feature this returns false before any .pnt file exists, though
		// PointSymbol.sym has already been appended to.
		if (feature == null)
			return false;

		if (!FileExistAndCreate(path, m_layer.getName() + ".pnt"))
			return false;

		File file = new File(path + "\\" + m_layer.getName() + ".pnt");
		// Append mode means each call adds a new header row and its features after any earlier
		// content.
		BufferedWriter outPut = new BufferedWriter(new FileWriter(file, true)); // 写入要素集合
		try {

		// 写入头信息
		outPut.append("OID" + "\t"); // 要素ID
		outPut.append("Shape" + "\t"); // 要素几何形状
		outPut.append("Symbol" + "\t");
		ArrayList<Integer> fieldIndexArrList = new ArrayList<Integer>();
		// The kept indexes let each data row print values in the same order as these header
		// columns.
		for (int i = 0; i < pFeatureClass.getFields().getFieldCount(); i++) {
			IField pField = pFeatureClass.getFields().getField(i);
			if (IsChinaChar(pField.getName())) {
				fieldIndexArrList.add(i);
				outPut.append(pField.getName() + "\t");
			}
		}

		outPut.append("\r\n");

		int SymID = 0; // 符号ID

		// Each shape is cast to IPoint, so the layer must hold point geometries; its location is
		// written as "x,y" in the Shape column.
		for (; feature != null; feature = featureCursor.nextFeature()) {

			// A set symbol field means unique-value symbology. The feature's m_SymField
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
			outPut.append(feature.getOID()
					+ "\t"
					+ ((IPoint) feature.getShapeCopy()).getX()
					+ ","
					+ ((IPoint) feature.getShapeCopy()).getY() + "\t" + SymID
					+ "\t");

			for (int j = 0; j < fieldIndexArrList.size(); j++) {
				String strVal = "";
				// A null attribute is written as an empty column, so rows stay aligned with the
				// header.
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
			// Releases the cursor on every exit path, including early returns and exceptions.
			Cleaner.release(featureCursor);
		}

	}

	/**
	 * A null layer returns false at once; otherwise true only when both steps succeed.
	 */
	public boolean WritePoint(String path) throws IOException {
		if (m_layer == null)
			return false;

		if (!WriteSymbol(path))
			return false;

		if (!WriteGeomAndAttr(path))
			return false;

		return true;
	}
}
