/*
 * Writes one line layer as two tab-separated UTF-8 text files in an output folder. The first is a
 * shared LineSymbol.sym with one row per renderer symbol. The second is a <layer>.lin file with
 * one row per feature, giving its OID, its clipped coordinates and a symbol id. exportLayer must
 * run first: it reads the layer's renderer, appends the symbol rows, and sets renderType,
 * renderField and valueIds, which createFile then uses to map each feature to a symbol id. Both
 * files are opened for append and get a header row only while empty, so several layers can share
 * one output folder.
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
import com.esri.arcgis.display.IMultiLayerLineSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IGeometryCollection;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.IRelationalOperator;
import com.esri.arcgis.geometry.ITopologicalOperator4;
import com.esri.arcgis.geometry.Path;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.esriGeometryDimension;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

final class LineLayerExporter extends ExportBase
{
	///图层
	private ILayer layer;
	///范围
	private IGeometry geometry;
	///符号配置
	private HashMap<String,Integer> valueIds;
	///渲染字段
	private String renderField;
	///where子句
	private String whereClause;
	///渲染类型
	private int renderType = -1;
	
	/**
	 * 初始化
	 */
	public LineLayerExporter(ILayer layer,IGeometry geometry,String whereClause)
	{
		this.layer = layer;
		// The same geometry serves as the search region and, through IRelationalOperator and
		// intersect, as the clip region in createFile.
		this.geometry = geometry;
		this.valueIds = new HashMap<String,Integer>();
		// Stays empty for simple renderers; exportLayer sets it from the renderer field for
		// unique-value and class-break renderers.
		this.renderField = "";
		this.whereClause = whereClause;
	}
	/**
	 * 写入符号文件
	 * @param outfile 输出文件
	 * @param symbol 符号源
	 * @param id 符号id
	 */
	private static void writeSymbol(File outfile,ISymbol symbol,int id) throws IOException, EcityException
	{
		try
		{
			// A null symbol is rejected before the file is opened, so nothing is appended; a
			// symbol that is neither multi-layer nor a plain line symbol opens and closes the file
			// without writing a row.
			if(symbol == null)
			{
				throw new EcityException("LinSym is null!");
			}
			// Append mode keeps the rows written by earlier calls and earlier layers.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(outfile,true),"utf-8");
			BufferedWriter buffer = new BufferedWriter(writer);
			try
			{
			if(symbol instanceof IMultiLayerLineSymbol)
			{
				IMultiLayerLineSymbol layersymbol = (IMultiLayerLineSymbol) symbol;
				// The widest layer wins, and a tie keeps the earlier layer because the comparison
				// is strict; for example, widths 1, 3, 3 give width 3 with the second layer's
				// color.
				double maxWidth = 1.0;
				int    maxWidthColor = 0;
				int	   count = layersymbol.getLayerCount();
				for(int i=0;i < count;i++)
				{
					ILineSymbol linesymbol = layersymbol.getLayer(i);
					if(i == 0)
					{
						maxWidth = linesymbol.getWidth();
						maxWidthColor = linesymbol.getColor().getRGB();
					}
					else
					{
						double width = linesymbol.getWidth();
						if(width > maxWidth)
						{
							maxWidth = width;
							maxWidthColor = linesymbol.getColor().getRGB();
						}
					}
				}
				// The width is multiplied by 0.35276 and printed with three decimals: width 2
				// gives 0.70552, written as 0.706.
				String sWidth = String.format("%.3f",maxWidth * 0.35276);
				buffer.append(id + "\t");
				// The line type column is always written as -1.
				buffer.append("-1\t");
				buffer.append(sWidth + "\t");
				buffer.append(maxWidthColor + "\r\n");
			}
			else if(symbol instanceof ILineSymbol)
			{
				ILineSymbol linsymbol = (ILineSymbol) symbol;
				String sWidth = String.format("%.3f", linsymbol.getWidth()*0.35276);
				buffer.append(id + "\t");
				buffer.append("-1\t");
				buffer.append(sWidth + "\t");
				buffer.append(linsymbol.getColor().getRGB() + "\r\n");
			}
			buffer.flush();
			}
			finally
			{
				// Closing in finally releases the file even when a symbol getter throws.
				buffer.close();
			}
		}
		catch(EcityException error)
		{
			// Only EcityException is rewrapped here; an IOException reaches the caller unchanged.
			throw new EcityException(error.getMessage());
		}
	}
	/**
	 * 创建数据文件
	 */
	private int createFile(String outpath) throws IOException, EcityException
	{
		// Returns the number of feature rows written, which is 0 when the search fails, finds
		// nothing, or skips every feature. It depends on renderType and valueIds as left by
		// exportLayer.
		IFeatureLayer flayer = null;
		IFeatureClass fclass = null;
		int ret = 0;
		int lastOid = 0;
		IFeatureCursor fcursor = null;
		try
		{
			flayer = (IFeatureLayer) layer;
			fclass = flayer.getFeatureClass();
			IFeature feature = null;
			SpatialFilter filter = new SpatialFilter();
			// Features must intersect geometry, and the where clause is added only when it is
			// non-empty.
			if(whereClause !=null && whereClause.length() > 0)
			{
				((ISpatialFilter)filter).setWhereClause(whereClause);
			}
			((ISpatialFilter)filter).setGeometryByRef(geometry);
			((ISpatialFilter)filter).setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			try
			{
				fcursor = fclass.search(filter, true);
				feature = fcursor.nextFeature();
			}
			catch(AutomationException error)
			{
				error.printStackTrace();
				System.out.println(flayer.getName());
				// A failed search is logged and reported as zero rows instead of thrown, so
				// exportLayer then returns false.
				return ret;
			}
			if(feature == null)
			{
				// Returning before ensureFile means a layer with no matching feature leaves no
				// .lin file behind.
				return ret;
			}
			if(!this.ensureFile(outpath, this.layer.getName() + ".lin"))
			{
				throw new EcityException("Create Lin fail!");
			}
			///扩展字段索引,当前不写入任何扩展字段
			ArrayList<Integer> extFieldIndex = new ArrayList<Integer>();
			String linFile = outpath + "\\" + this.layer.getName() + ".lin";
			File lindata = new File(linFile);
			OutputStreamWriter linwriter = new OutputStreamWriter(new FileOutputStream(lindata,true), "utf-8");
			BufferedWriter linbuf = new BufferedWriter(linwriter);
			try
			{
			// The header goes only into an empty file, so exporting the same layer again appends
			// rows under the existing header.
			if(this.countLines(linFile) == 0)
			{
				///初始化坐标头
				linbuf.append("OID\tShape\tSymbol\t");
				for(int i=0;i < fclass.getFields().getFieldCount();i++)
				{
					fclass.getFields().getField(i).getName();
				}
				linbuf.append("\r\n");
			}
			///数字数组,用于存储分级值
			double[] numarray = null;
			if(this.renderType == 2)
			{
				numarray = new double[this.valueIds.size()];
				Object[] keys = this.valueIds.keySet().toArray();
				for(int k=0;k < keys.length;k++)
				{
					// The keys came from Double.toString of each break, so parsing them back gives
					// the original break values.
					numarray[k] = Double.parseDouble(keys[k].toString());
				}
				//从小到大排序
				for(int i=0;i < numarray.length - 1;i++)
				{
					for(int j=i+1;j < numarray.length;j++)
					{
						int min = i;
						if(numarray[j] < numarray[min])
						{
							min = j;
						}
						double anynum = numarray[i];
						numarray[i] = numarray[min];
						numarray[min] = anynum;
					}
				}
			}
			// symid carries over between features; for a renderType other than 0, 1 or 2 it stays
			// 0 on every row.
			int symid = 0;
			while (feature != null)
			{
				lastOid = feature.getOID();
				IPolyline polyline = (IPolyline) feature.getShape();
				///保证不是不规则的线
				ITopologicalOperator4 operator = (ITopologicalOperator4) polyline;
				// Non-simple shapes are simplified in place before the containment test and the
				// intersection.
				if(!operator.isSimple())
				{
					operator.simplify();
				}
				///求面内的线
				IRelationalOperator relation = (IRelationalOperator) this.geometry;
				IGeometry absoluteGeometry = polyline;
				// A line wholly inside the region is written as it is; any other line is cut to
				// the region with a one-dimensional intersection, which can leave several paths.
				if(!relation.contains(polyline))
				{
					absoluteGeometry = operator.intersect(this.geometry,esriGeometryDimension.esriGeometry1Dimension);
				}
				//打坐标串
				StringBuilder stringBuilder = new StringBuilder(100);
				Polyline abpolyline = (Polyline)absoluteGeometry;
				int pathCount = ((IGeometryCollection)abpolyline).getGeometryCount();
				for(int i=0;i < pathCount;i++)
				{
					Path path = (Path)abpolyline.getGeometry(i);
					for(int j=0;j < path.getPointCount();j++)
					{
						IPoint point = path.getPoint(j);
						stringBuilder.append(this.formatValue(point.getX()));
						stringBuilder.append(',');
						stringBuilder.append(this.formatValue(point.getY()));
						stringBuilder.append(';');
					}
					if(stringBuilder.length() > 0)
					{
						stringBuilder.deleteCharAt(stringBuilder.length() - 1);
					}
					stringBuilder.append('|');
				}
				if(stringBuilder.length() > 0)
				{
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				}
				String shape = stringBuilder.toString();
				///打符号编码
				if(this.renderType == 0)
				{
					symid = this.valueIds.get("simple");
				}
				if(this.renderType == 1)
				{
					Object rawval = feature.getValue(feature.getFields().findField(this.renderField));
					String fieldval = rawval == null ? null : rawval.toString();
					// Matching uses the field value's toString; a feature whose value has no
					// symbol entry is skipped and not counted in ret.
					if(this.valueIds.containsKey(fieldval))
					{
						symid = this.valueIds.get(fieldval);
					}
					else
					{
						feature = fcursor.nextFeature();
						continue;
					}
				}
				else if(this.renderType == 2)
				{
					Object rawval = feature.getValue(feature.getFields().findField(this.renderField));
					// A feature with a null break value is skipped and not counted in ret.
					if(rawval == null)
					{
						feature = fcursor.nextFeature();
						continue;
					}
					Double fieldval = Double.parseDouble(rawval.toString());
					// With breaks 10, 20 and 30: 5 and 10 get the symbol of 10, 15 and 20 get 20, and
					// 25 or more gets 30.
					for(int i=0;i < numarray.length;i++)
					{
						Double maxVal = numarray[i];
						if(fieldval <= maxVal || i == numarray.length - 1)
						{
							// The key is rebuilt with Double.toString, the same form exportLayer
							// used when storing it.
							symid = this.valueIds.get(maxVal.toString());
							break;
						}
					}
				}
				//打内容
				linbuf.append(lastOid + "\t" + shape + "\t" + symid + "\t");
				//打扩展字段
				for(int i=0;i < extFieldIndex.size();i++)
				{
					String value = "";
					if(feature.getValue(extFieldIndex.get(i)) !=null)
					{
						value = feature.getValue(extFieldIndex.get(i)).toString();
					}
					linbuf.append(value + "\t");
				}
				linbuf.append("\r\n");
				feature = fcursor.nextFeature();
				// ret counts only written rows, because skipped features continue before this
				// point.
				ret++;
			}
			linbuf.flush();
			}
			finally
			{
				linbuf.close();
			}
			return ret;
		}
		catch(Exception error)
		{
			// Any failure, I/O included, is logged with the OID of the feature in progress and
			// rethrown as EcityException; the finally block still releases the cursor.
			System.out.println(lastOid);
			error.printStackTrace();
			throw new EcityException(error.getMessage());
		}
		finally
		{
			if(fcursor != null)
			{
				Cleaner.release(fcursor);
			}
		}
	}
	/**
	 * 导出图层
	 */
	public final boolean exportLayer(String outpath,boolean onlysym) throws IOException, EcityException
	{
		// Returns false for a null layer. Otherwise the symbols are written first, and the result
		// tells whether any feature row was written, or is simply true when onlysym is set.
		if(layer == null)
		{
			return false;
		}
		try
		{
			if(!this.ensureFile(outpath, "LineSymbol.sym"))
			{
				throw new EcityException("Create LinSym fail!");
			}
			IFeatureRenderer renderer = null;
			// The cast requires a geo feature layer.
			renderer = ((IGeoFeatureLayer)this.layer).getRenderer();
			if(renderer == null)
			{
				throw new EcityException("Line render is null!");
			}
			File symData = new File(outpath + "\\LineSymbol.sym");
			// count is the current line count of the shared symbol file, so new ids continue after
			// existing rows. An empty file gets the header and ids from 1; a header plus four
			// symbol rows gives count 5 and a first id of 6.
			int count = this.countLines(outpath + "\\LineSymbol.sym");
			if(count == 0)
			{
				///信息头
				OutputStreamWriter infowriter = new OutputStreamWriter(new FileOutputStream(symData,true), "utf-8");
				BufferedWriter infobuf = new BufferedWriter(infowriter);
				infobuf.write("SymID" +"\t");
				infobuf.write("LineType" +"\t");
				infobuf.write("LineWidth" +"\t");
				infobuf.write("LineColor" +"\r\n");
				infobuf.close();
			}
			int initId = count + 1;
			if(renderer instanceof ISimpleRenderer)
			{
				this.renderType = 0;
				ISimpleRenderer simpleRender = (ISimpleRenderer)renderer;
				ISymbol sym = simpleRender.getSymbol();
				LineLayerExporter.writeSymbol(symData, sym, initId);
				this.valueIds.put("simple", initId);
			}
			else if(renderer instanceof IUniqueValueRenderer)
			{
				this.renderType = 1;
				IUniqueValueRenderer uniqueRender = (IUniqueValueRenderer)renderer;
				// Only the renderer's first field is used for matching.
				this.renderField = uniqueRender.getField(0);
				int num = uniqueRender.getValueCount();
				for(int i=0;i < num;i++)
				{
					String val = uniqueRender.getValue(i);
					ISymbol sym = uniqueRender.getSymbol(val);
					// A value without its own symbol borrows its reference value's symbol; a value
					// with neither is not written and gets no valueIds entry.
					if(sym == null)
					{
						///取参考值的符号
						String ref = uniqueRender.getReferenceValue(val);
						ISymbol refsym = uniqueRender.getSymbol(ref);
						if(refsym !=null)
						{
							sym = refsym;
						}
					}
					if(sym !=null)
					{
						// Ids follow the value index i, so a skipped value leaves its id unused.
						LineLayerExporter.writeSymbol(symData, sym, initId + i);
						this.valueIds.put(val, initId + i);
					}
				}
				// A unique-value renderer with no values but a default symbol is exported as a
				// simple renderer, giving every feature that one symbol.
				if(num == 0 && uniqueRender.isUseDefaultSymbol())
				{
					this.renderField = "";
					this.renderType = 0;
					ISymbol sym = uniqueRender.getDefaultSymbol();
					LineLayerExporter.writeSymbol(symData, sym, initId);
					this.valueIds.put("simple", initId);
				}
			}
			else if(renderer instanceof IClassBreaksRenderer)
			{
				this.renderType = 2;
				IClassBreaksRenderer symRender = (IClassBreaksRenderer)renderer;
				this.renderField = symRender.getField();
				for(int i=0;i < symRender.getBreakCount();i++)
				{
					Double val = symRender.getBreak(i);
					ISymbol symbol = symRender.getSymbol(i);
					if(symbol !=null)
					{
						LineLayerExporter.writeSymbol(symData, symbol, initId + i);
						// The break is stored as Double.toString so createFile can parse it back
						// into a number.
						this.valueIds.put(val.toString(), initId + i);
					}
				}
			}
		}
		catch(EcityException error)
		{
			throw new EcityException(error.getMessage());
		}
		// With onlysym set, features are never read, and true is returned once the symbols are
		// written.
		if(onlysym == false)
		{
			int count = this.createFile(outpath);
			if(count > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}
}
