/*
 * Writes the polygon features of one layer that meet a spatial filter and an optional where clause
 * into a tab-separated "<layer name>.pgn" file, each shape clipped to the filter geometry, and the
 * renderer's fill symbols into a shared "PolygonSymbol.sym". export writes the symbol rows first,
 * filling valueField and valueIndex, and writePolygons then reads them to give each feature a
 * symbol id. writePolygons opens and releases its own cursor. In estimate mode, export runs a
 * separate query only to see whether anything matches.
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
import com.esri.arcgis.display.ILineSymbol;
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
import com.esri.arcgis.geometry.IPolygon4;
import com.esri.arcgis.geometry.ITopologicalOperator4;
import com.esri.arcgis.geometry.Ring;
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

/**
 * 矢量多边形图层导出类
 */
final class PolygonExporter extends ExportBase {

    /**
     * 待导出图层
     */
    private ILayer layer;

    /**
     * 空间过滤几何图形
     */
    private IGeometry geometry;

    /**
     * 符号ID映射<br>
     * 在单一渲染模式下符号有且只有一个<br>
     * 在唯一值渲染模式下可以有多个符号<br>
     * 暂不考虑按数量渲染和按等级渲染<br>
     */
    private HashMap<String, Integer> valueIndex;

    /**
     * 唯一值符号渲染字段
     */
    private String valueField;

    /**
     * 语句<br>
     * 从SDE筛选数据的时候要用到
     */
    private String whereClause;

    /**
     * 构造函数
     *
     * @param layer      图层
     * @param geometry   空间过滤几何图形
     * @param whereClause SQL语句
     */
    public PolygonExporter(ILayer layer, IGeometry geometry, String whereClause) {
        // valueField starts empty, meaning single-symbol mode until export finds a unique-value
        // renderer.
        this.layer = layer;
        this.geometry = geometry;
        this.valueIndex = new HashMap<String, Integer>();
        this.valueField = "";
        this.whereClause = whereClause;
    }

    /**
     * 向符号文件中追加符号
     *
     * @param symFile 符号文件
     * @param symbol  符号
     * @param id      符号ID
     */
    private static void writePolygonSymbol(File symFile, ISymbol symbol, int id)
            throws IOException, EcityException {
        // A null symbol throws EcityException, which the catch rethrows with only its message. A
        // symbol that is not a fill symbol writes no row.
        try {
            if (symbol == null) {
                throw new EcityException("Polygon Symbol is null!");
            }
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(symFile, true), "utf-8"));
            try {
            if (symbol instanceof IFillSymbol) {
                IFillSymbol polygonSymbol = (IFillSymbol) symbol;
                ILineSymbol outlineSymbol = polygonSymbol.getOutline();
                double width = outlineSymbol.getWidth();
                // The outline width is converted from points to millimetres at 0.35276 mm per
                // point, with three decimals. A 1.0 point outline gives "0.353" and a 2.0 point
                // outline gives "0.706".
                String outlineWidth = String.format("%.3f", width * 0.35276); // 磅转换为毫米
                // Columns match the header written in export: SymID, FillColor, OutLineType,
                // OutLineWidth, OutLineColor.
                writer.append(id + "\t");
                writer.append(polygonSymbol.getColor().getRGB() + "\t");
                writer.append("-1\t"); // 线型固定输出-1
                writer.append(outlineWidth + "\t");
                writer.append(outlineSymbol.getColor().getRGB() + "\r\n");
            }
            writer.flush();
            } finally {
            writer.close();
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    /**
     * 向pgn文件中写入面图层数据
     *
     * @param filePath 文件路径
     * @return 已写入的要素数目
     */
    private int writePolygons(String filePath) throws AutomationException,
            IOException, EcityException {
        // Runs its own query with the same filter as export and returns the number of rows
        // written. It returns 0 on a failing query or no match, and in that case no .pgn file is
        // created. The outer finally releases the cursor on every path.
        IFeatureLayer featLayer;
        IFeatureClass featureClass;
        IFeatureCursor featCursor = null;
        IFeature feat;
        try {
            featLayer = (IFeatureLayer) this.layer;
            featureClass = featLayer.getFeatureClass();
            ISpatialFilter spatialFilter = new SpatialFilter();
            if (this.whereClause != null && this.whereClause.length() > 0) {
                spatialFilter.setWhereClause(this.whereClause);
            }
            spatialFilter.setGeometryByRef(this.geometry);
            spatialFilter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
            try {
                featCursor = featureClass.search(spatialFilter, true);
                feat = featCursor.nextFeature();
            } catch (AutomationException ex) {
                ex.printStackTrace();
                System.out.println(featLayer.getName());
                return 0;
            }
            if (feat == null) {
                return 0;
            }

            // The header row is appended on every call, after any content the file already holds.
            if (!ensureFile(filePath, this.layer.getName() + ".pgn")) {
                throw new EcityException("Create Polygon File fail!");
            }
            File pgnFile = new File(filePath + "\\" + this.layer.getName()
                    + ".pgn");
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(pgnFile, true), "utf-8"));
            try {
            writer.append("OID\tShape\tSymbol\t");
            ArrayList<Integer> fieldSeqs = new ArrayList<Integer>();
            for (int i = 0; i < featureClass.getFields().getFieldCount(); i++) {
                featureClass.getFields().getField(i).getName();
            }
            writer.append("\r\n");
            int count = 0;
            while (feat != null) {
                // A shape that is not simple is simplified before it is intersected, in two
                // dimensions, with the filter geometry, so only the part inside the area is
                // written.
                ITopologicalOperator4 geometry = (ITopologicalOperator4) feat
                        .getShape();
                if (!geometry.isSimple()) {
                    geometry.simplify();
                }
                // The clipped polygon is read as a collection of rings. Each ring becomes "x,y"
                // pairs joined by ';', and rings are joined by '|'. For example, rings through
                // (10,20),(30,20),(10,40) and (50,50),(60,50),(50,60) give
                // "10,20;30,20;10,40|50,50;60,50;50,60".
                IGeometryCollection resultGeometryCollection = (IGeometryCollection) (IPolygon4) geometry
                        .intersect(this.geometry,
                                esriGeometryDimension.esriGeometry2Dimension);
                StringBuilder shapeBuilder = new StringBuilder(100);
                for (int i = 0; i < resultGeometryCollection.getGeometryCount(); i++) {
                    Ring ring = (Ring) resultGeometryCollection.getGeometry(i);
                    for (int j = 0; j < ring.getPointCount(); j++) {
                        IPoint point = ring.getPoint(j);
                        shapeBuilder.append(formatValue(point.getX()));
                        shapeBuilder.append(',');
                        shapeBuilder.append(formatValue(point.getY()));
                        shapeBuilder.append(';');
                    }
                    // Removing the last ';' of each ring, and later the final '|', leaves
                    // separators only between items.
                    if (shapeBuilder.length() > 0)
                        shapeBuilder.deleteCharAt(shapeBuilder.length() - 1);
                    shapeBuilder.append('|');
                }
                if (shapeBuilder.length() > 0)
                    shapeBuilder.deleteCharAt(shapeBuilder.length() - 1);
                String outBoundary = shapeBuilder.toString();
                int symId = 1;
                // This uses the same rule as points: a set value field means unique-value mode.
                if (this.valueField.length() > 0) {
                    // The field position is looked up for each feature. A null value becomes a
                    // null key, which normally finds nothing and so gets id 1.
                    int valueId = feat.getFields()
                            .findField(this.valueField);
                    Object rawValue = feat.getValue(valueId);
                    String featValue = rawValue == null ? null : rawValue.toString();
                    if (this.valueIndex.containsKey(featValue)) {
                        symId = this.valueIndex.get(featValue).intValue();
                    } else {
                        symId = 1; // 值不在映射中时使用1作为缺省的符号ID
                    }
                } else if (this.valueIndex.containsKey("simple")) {
                    symId = this.valueIndex.get("simple").intValue();
                }
                String line = feat.getOID() + "\t" + outBoundary + "\t"
                        + symId + "\t";
                writer.append(line);
                for (int i = 0; i < fieldSeqs.size(); i++) {
                    String fieldValue = "";
                    if (feat.getValue(fieldSeqs.get(i)) != null) {
                        fieldValue = feat.getValue(fieldSeqs.get(i))
                                .toString();
                    }
                    writer.append(fieldValue + "\t");
                }
                writer.append("\r\n");
                // count rises once per row, and the next feature is fetched only after this row is
                // written.
                feat = featCursor.nextFeature();
                count++;
            }
            writer.flush();
            return count;
            } finally {
            writer.close();
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        } finally {
            if (featCursor != null) {
                Cleaner.release(featCursor);
            }
        }
    }

    /**
     * 执行导出工作
     *
     * @param filePath  导出路径
     * @param isEstimate 预估模式 仅仅是判断是否有数据要输出 不输出
     * @return 是否成功
     */
    public final boolean export(String filePath, boolean isEstimate)
            throws IOException, EcityException {
        // A null layer returns false. Otherwise the symbol rows are written even in estimate mode,
        // and in normal mode the result is whether writePolygons wrote at least one row.
        if (this.layer == null) {
            return false;
        }
        // In estimate mode an area without matching features returns false before anything is
        // written, with the same filter as writePolygons.
        if (isEstimate) {
            ISpatialFilter spatialFilter = new SpatialFilter();
            if (this.whereClause != null && this.whereClause.length() > 0) {
                spatialFilter.setWhereClause(this.whereClause);
            }
            spatialFilter.setGeometryByRef(this.geometry);
            spatialFilter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
            // This cursor serves only the check and is released at once. writePolygons opens its
            // own later.
            IFeatureCursor featCursor = ((IFeatureLayer) this.layer).getFeatureClass().search(spatialFilter, true);
            try {
                if (featCursor.nextFeature() == null) {
                    return false;
                }
            } finally {
                Cleaner.release(featCursor);
            }
        }
        try {
            IGeoFeatureLayer geoFeatureLayer = (IGeoFeatureLayer) this.layer;
            IFeatureRenderer renderer = geoFeatureLayer.getRenderer();
            if (renderer == null) {
                throw new EcityException("Polygon render is null!");
            }
            if (!ensureFile(filePath, "PolygonSymbol.sym")) {
                throw new EcityException("Create Polygon Symbol File fail!");
            }
            File symFile = new File(filePath + "\\PolygonSymbol.sym");
            // 符号头
            int count = countLines(filePath + "\\PolygonSymbol.sym");
            // count includes the header line. A new file gives 0, so the header is written and the
            // first id is 1. A file holding the header and two rows gives 3, so new ids start at
            // 4.
            if (count == 0) {
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(symFile,
                                true), "utf-8"));
                writer.write("SymID\tFillColor\tOutLineType\tOutLineWidth\tOutLineColor\r\n");
                writer.flush();
                writer.close();
            }
            int symId = count + 1;
            if (renderer instanceof ISimpleRenderer) {
                ISimpleRenderer simpleRenderer = (ISimpleRenderer) renderer;
                ISymbol simpleSymbol = simpleRenderer.getSymbol();
                writePolygonSymbol(symFile, simpleSymbol, symId);
                this.valueIndex.put("simple", symId);
            } else if (renderer instanceof IUniqueValueRenderer) {
                IUniqueValueRenderer uniqueValueRenderer = (IUniqueValueRenderer) renderer;
                // Only the first renderer field is used. Each renderer value gets id symId + i, so
                // from id 1 the values A, B and C map to 1, 2 and 3. There is no reference-value
                // fallback here: a null symbol stops export with EcityException. A value whose
                // symbol is not a fill symbol writes no row but still maps to its id.
                this.valueField = uniqueValueRenderer.getField(0);
                for (int i = 0; i < uniqueValueRenderer.getValueCount(); i++) {
                    String value = uniqueValueRenderer.getValue(i);
                    ISymbol polygonSymbol = uniqueValueRenderer
                            .getSymbol(value);
                    writePolygonSymbol(symFile, polygonSymbol, symId + i);
                    this.valueIndex.put(value, symId + i);
                }
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }

        // In estimate mode this returns true, since a feature was found above.
        if (!isEstimate) {
            // writePolygons depends on valueField and valueIndex having been set above.
            int count = writePolygons(filePath);
            if (count > 0) {
                return true;
            }
            return false;
        }
        return true;
    }
}
