/*
 * Writes the point features of one layer that meet a spatial filter and an optional where clause
 * into a tab-separated "<layer name>.pnt" file, and the layer's renderer symbols into a shared
 * "PointSymbol.sym" file in the same folder. export runs the query first and returns false if
 * nothing matches. writeSymbolFile then appends symbol rows and fills valueIndex and valueField.
 * writePoints reads those two fields to give each feature its symbol id, so that order must hold.
 * Picture marker symbols are also saved as PNG files beside the symbol file, and the cursor export
 * opens is handed to writePoints and released by export.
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
import com.esri.arcgis.display.SimpleMarkerSymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * 矢量点图层导出类
 */
final class PointExporter extends ExportBase {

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
     * 当前版本暂不考虑按数量渲染和按等级渲染<br>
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
    public PointExporter(ILayer layer, IGeometry geometry, String whereClause) {
        // valueField starts empty, which writePoints reads as single-symbol mode until
        // writeSymbolFile finds a unique-value renderer. valueIndex starts empty, so features get
        // id 1 until symbols are registered.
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
     * @param pngPath png图片输出目录
     */
    private static void writeSymbol(File symFile, ISymbol symbol, int id,
                                    String pngPath) throws IOException, EcityException {
        // A null symbol ends here with EcityException, and the catch below rethrows any
        // EcityException as a new one carrying only its message. IOExceptions from file or image
        // writing pass through unchanged.
        try {
            if (symbol == null) {
                throw new EcityException("Point Symbol is null!");
            }
            // The file is opened in append mode, so each call adds at most one row after whatever
            // is already there. The finally block closes it even when a symbol accessor throws.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(symFile, true), "utf-8"));
            try {
            // 目前是做了一版不完善的处理 仅仅取图层符号的第一层作为渲染符号
            if (symbol instanceof ISimpleMarkerSymbol) {
                ISimpleMarkerSymbol simplePointSymbol = (ISimpleMarkerSymbol) symbol;
                // Columns follow the header from writeSymbolFile: SymID, Type, Size, Color,
                // Rotation, BasePnt as "xOffset,yOffset", then empty Index and FontName columns,
                // and the trailing tab leaves StringPath empty.
                writer.append(id + "\t");
                writer.append("0\t");
                writer.append(simplePointSymbol.getSize() + "\t");
                writer.append(simplePointSymbol.getColor().getRGB() + "\t");
                writer.append(simplePointSymbol.getAngle() + "\t");
                writer.append(simplePointSymbol.getXOffset() + ","
                        + simplePointSymbol.getYOffset() + "\t");
                writer.append("\t");
                writer.append("\t");
                writer.append("\r\n");
            } else if (symbol instanceof IMultiLayerMarkerSymbol) {
                IMultiLayerMarkerSymbol mutiLayerPointSymbol = (IMultiLayerMarkerSymbol) symbol;
                if (mutiLayerPointSymbol != null) {
                    // Layer 0 alone stands for the whole multi-layer symbol, and the other layers
                    // are not exported.
                    IMarkerSymbol pointSymbol = mutiLayerPointSymbol.getLayer(0);
                    if (pointSymbol instanceof SimpleMarkerSymbol) {
                        SimpleMarkerSymbol simplePointSymbol = (SimpleMarkerSymbol) pointSymbol;
                        writer.append(id + "\t");
                        writer.append("0\t");
                        writer.append(simplePointSymbol.getSize() + "\t");
                        writer.append(simplePointSymbol.getColor().getRGB() + "\t");
                        writer.append(simplePointSymbol.getAngle() + "\t");
                        writer.append(simplePointSymbol.getXOffset() + ","
                                + simplePointSymbol.getYOffset() + "\t");
                        writer.append("\t");
                        writer.append("\t");
                        writer.append("\r\n");
                    } else if (pointSymbol instanceof ICharacterMarkerSymbol) {
                        ICharacterMarkerSymbol charPointSymbol = (ICharacterMarkerSymbol) pointSymbol;
                        writer.append(id + "\t");
                        writer.append("1\t");
                        writer.append(charPointSymbol.getSize() + "\t");
                        writer.append(charPointSymbol.getColor().getRGB() + "\t");
                        writer.append(charPointSymbol.getAngle() + "\t");
                        writer.append(charPointSymbol.getXOffset() + ","
                                + charPointSymbol.getYOffset() + "\t");
                        // Character markers fill Index and FontName with the glyph index and font
                        // name and leave StringPath empty.
                        writer.append(charPointSymbol.getCharacterIndex() + "\t");
                        writer.append(charPointSymbol.getFont().getName() + "\t");
                        writer.append("\r\n");
                    } else if (pointSymbol instanceof IPictureMarkerSymbol) { // 图片文件---生成png文件
                        IPictureMarkerSymbol picPointSymbol = (IPictureMarkerSymbol) pointSymbol;
                        // Picture rows leave the Color column empty and put the PNG path in
                        // StringPath.
                        writer.append(id + "\t");
                        writer.append("2\t");
                        writer.append(picPointSymbol.getSize() + "\t");
                        writer.append("\t");
                        writer.append(picPointSymbol.getAngle() + "\t");
                        // A random UUID names the PNG, so each picture symbol gets its own file in
                        // pngPath.
                        UUID imgName = UUID.randomUUID();
                        // 以左上角像素的颜色作为透明色 与之相同的像素Alpha置为0
                        BufferedImage imageSrc = (BufferedImage) picPointSymbol.getPicture().toImage();
                        BufferedImage newImage = new BufferedImage(imageSrc.getWidth(),
                                imageSrc.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                        int selColor = imageSrc.getRGB(0, 0);
                        // r runs over x (width) and c over y (height), matching getRGB(x, y). A
                        // pixel equal to the top-left colour keeps its RGB but gets alpha 0, so
                        // opaque white 0xFFFFFFFF becomes 0x00FFFFFF. Every other pixel is copied
                        // unchanged into the ABGR image, which has an alpha channel of its own.
                        for (int r = 0; r < imageSrc.getWidth(); r++) {
                            for (int c = 0; c < imageSrc.getHeight(); c++) {
                                if (imageSrc.getRGB(r, c) == selColor) {
                                    newImage.setRGB(r, c, selColor & 0x00FFFFFF);
                                } else {
                                    newImage.setRGB(r, c, imageSrc.getRGB(r, c));
                                }
                            }
                        }
                        // The finally block closes the stream even when ImageIO.write throws.
                        FileOutputStream outputStream = new FileOutputStream(pngPath + "\\"
                                + imgName.toString() + ".png");
                        try {
                            ImageIO.write(newImage, "png", outputStream);
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                        // 注意图片文件输出 还有图片在x y 轴上的偏移
                        int imgHeight = imageSrc.getData().getBounds().height;
                        int imgWidth = imageSrc.getData().getBounds().width;
                        writer.append(imgWidth / 2 + "," + imgHeight / 2 + "\t");
                        writer.append("\t");
                        writer.append("\t");
                        writer.append(pngPath + "\\" + imgName.toString() + ".png" + "\r\n");
                    }
                }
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
     * 生成符号文件<br>
     * 目前支持单一渲染和唯一值渲染
     *
     * @param pngPath png文件输出地址
     */
    private void writeSymbolFile(String pngPath) throws AutomationException,
            IOException, EcityException {
        // Only simple and unique-value renderers are handled. With any other renderer no row is
        // written, valueIndex stays empty and every point gets id 1.
        IGeoFeatureLayer geoFeatureLayer;
        IFeatureRenderer renderer;
        try {
            geoFeatureLayer = (IGeoFeatureLayer) this.layer;
            renderer = geoFeatureLayer.getRenderer();
            if (renderer == null) {
                throw new EcityException("Point render is null!");
            }
            if (!ensureFile(pngPath, "PointSymbol.sym")) {
                throw new EcityException("Ceate Point Symbol File fail!");
            }
            File symFile = new File(pngPath + "\\PointSymbol.sym");
            // count includes the header line. A new or empty file gives 0, so the header is
            // written first and the first id is 1. A file already holding the header and three
            // rows gives 4, so the next id is 5.
            int count = countLines(pngPath + "\\PointSymbol.sym");
            if (count == 0) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(symFile, true), "utf-8"));
                writer.write("SymID\t");
                writer.write("Type\t");
                writer.write("Size\t");
                writer.write("Color\t");
                writer.write("Rotation\t");
                writer.write("BasePnt\t");
                writer.write("Index\t");
                writer.write("FontName\t");
                writer.write("StringPath\r\n");
                writer.flush();
                writer.close();
            }
            int symId = count + 1;
            if (renderer instanceof ISimpleRenderer) {
                ISimpleRenderer simpleRenderer = (ISimpleRenderer) renderer;
                ISymbol simpleSymbol = simpleRenderer.getSymbol();
                writeSymbol(symFile, simpleSymbol, symId, pngPath);
                // The key "simple" is what writePoints looks up when no unique-value field is
                // set.
                this.valueIndex.put("simple", symId);
                return;
            }
            if (renderer instanceof IUniqueValueRenderer) {
                IUniqueValueRenderer uniqueValueRenderer = (IUniqueValueRenderer) renderer;
                this.valueField = uniqueValueRenderer.getField(0);
                for (int i = 0; i < uniqueValueRenderer.getValueCount(); i++) {
                    String value = uniqueValueRenderer.getValue(i);
                    // If a value has no symbol of its own, the symbol of the value it references
                    // is used. A value with neither is skipped and gets no entry, so its features
                    // fall back to id 1.
                    ISymbol symbol = uniqueValueRenderer.getSymbol(value);
                    if (symbol == null) {
                        String defaultKey = uniqueValueRenderer
                                .getReferenceValue(value);
                        symbol = uniqueValueRenderer.getSymbol(defaultKey);
                    }
                    if (symbol != null) {
                        // Ids advance only when a row was written, so skipped values leave no gap
                        // in the numbering.
                        int before = countLines(pngPath + "\\PointSymbol.sym");
                        writeSymbol(symFile, symbol, symId, pngPath);
                        if (countLines(pngPath + "\\PointSymbol.sym") > before) {
                            this.valueIndex.put(value, symId);
                            symId++;
                        }
                    }
                }
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    /**
     * 向pnt文件中写入点图层数据
     *
     * @param feaClass 待导出图层要素类
     * @param cursor   待导出图层指针
     * @param feature  待导出图层剩余几何要素
     * @param filePath 导出路径
     */
    private int writePoints(IFeatureClass feaClass, IFeatureCursor cursor,
                            IFeature feature, String filePath) throws IOException, EcityException {
        // Rows start with feature, which export has already fetched, and continue with each
        // feature from cursor until it returns null. The method returns the number of rows
        // written.
        int count = 0;
        try {
            // The file "<layer name>.pnt" in filePath is created if missing and appended to
            // otherwise. The header row is appended on each call, after any existing content.
            if (!ensureFile(filePath, this.layer.getName() + ".pnt")) {
                throw new EcityException("Create Point File fail!");
            }
            File pntFile = new File(filePath + "\\" + this.layer.getName()
                    + ".pnt");
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(pntFile, true), "utf-8"));
            try {
            writer.append("OID\tShape\tSymbol\t");
            ArrayList<Integer> fieldSeqs = new ArrayList<Integer>();
            IFields fields = feaClass.getFields();
            // The angle column is written only when an "angle" field is found at a position above
            // 0.
            int fieldPos = fields.findField("angle");
            boolean hasAngleInfo = false;
            if (fieldPos > 0) {
                hasAngleInfo = true;
            }
            writer.append("\r\n");
            // valueId is looked up once from valueField and stays -1 in single-symbol mode, where
            // it is never read.
            int valueId = -1;
            // A non-empty valueField is taken as unique-value mode. Otherwise the single
            // "simple" id applies to every feature.
            if (this.valueField.length() > 0) {
                valueId = fields.findField(this.valueField);
            }
            while (feature != null) {
                int symId = 1;
                if (this.valueField.length() > 0) {
                    // A null field value becomes a null key, and a lookup that finds nothing gives
                    // id 1, as does any value the renderer did not list.
                    Object rawValue = feature.getValue(valueId);
                    String featValue = rawValue == null ? null : rawValue.toString();
                    Integer nullableId = this.valueIndex.get(featValue);
                    symId = nullableId == null ? 1 : nullableId.intValue();
                } else if (this.valueIndex.containsKey("simple")) {
                    symId = this.valueIndex.get("simple").intValue();
                }
                // For example, a point at (12.5, 3.0) gives the Shape "12.5,3" through
                // formatValue.
                IPoint point = (IPoint) feature.getShapeCopy();
                String shape = String.format("%s,%s", formatValue(point.getX()),
                        formatValue(point.getY()));
                writer.append(feature.getOID() + "\t");
                writer.append(shape + "\t");
                writer.append(symId + "\t");
                if (hasAngleInfo) {
                    // Values that are not Double count as 0. The angle is brought into range by
                    // one step of 360 and then mirrored as 360 minus it. For example, -30 becomes
                    // 330 and then 30.00, 90 becomes 270.00, and 0 becomes 360.00.
                    double originAngle = 0.0;
                    Object value = feature.getValue(fieldPos);
                    if (value instanceof Double) {
                        originAngle = ((Double) value).doubleValue();
                    }
                    if (originAngle < 0.0) {
                        originAngle += 360.0;
                    } else if (originAngle > 360.0) {
                        originAngle -= 360.0;
                    }
                    originAngle = 360.0 - originAngle;
                    writer.append(String.format("%.2f\t", originAngle));
                }
                for (int i = 0; i < fieldSeqs.size(); i++) {
                    String fieldValue = "";
                    if (feature.getValue(fieldSeqs.get(i)) != null) {
                        fieldValue = feature.getValue(fieldSeqs.get(i))
                                .toString();
                    }
                    writer.append(fieldValue + "\t");
                }
                writer.append("\r\n");
                // The next feature is fetched only after every value of this one has been read,
                // and count rises once per row.
                feature = cursor.nextFeature();
                count++;
            }
            writer.flush();
            } finally {
                writer.close();
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
        return count;
    }

    /**
     * 执行导出工作<br>
     *
     * @param filePath  导出路径
     * @param isEstimate 预估模式 仅仅是判断是否有数据要输出 不输出
     * @return 是否成功输出
     */
    public final boolean export(String filePath, boolean isEstimate) throws IOException, EcityException {
        // Returns false for a null layer, a failing query or no matching feature, each before any
        // file is touched. Otherwise the symbol file is written in both modes. Estimate mode then
        // returns true; otherwise the result is whether writePoints wrote at least one row.
        if (this.layer == null) {
            return false;
        }
        IFeatureLayer featLayer = (IFeatureLayer) this.layer;
        IFeatureClass featureClass = featLayer.getFeatureClass();
        // The filter keeps features intersecting geometry. A null or empty where clause is left
        // unset, so only the spatial test applies.
        ISpatialFilter spatialFilter = new SpatialFilter();
        if (this.whereClause != null && this.whereClause.length() > 0) {
            spatialFilter.setWhereClause(this.whereClause);
        }
        spatialFilter.setGeometryByRef(this.geometry);
        spatialFilter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
        IFeatureCursor featCursor = null;
        IFeature feat = null;
        try {
        try {
            featCursor = featureClass.search(spatialFilter, true);
            feat = featCursor.nextFeature();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(featLayer.getName());
            return false;
        }

        if (feat == null) {
            return false;
        }

        // This must run before writePoints, since it sets valueField and valueIndex.
        this.writeSymbolFile(filePath);
        if (!isEstimate) {
            int count = writePoints(featureClass, featCursor, feat, filePath);
            if (count > 0) {
                return true;
            }
            return false;
        }

        return true;
        } finally {
            if (featCursor != null) {
                Cleaner.release(featCursor);
            }
        }
    }
}
