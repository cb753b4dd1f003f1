/*
 * Exports one named pipe network into tab-separated text files: file-list entries, point and line
 * symbol tables, and one .pnt or .lin coordinate file per network feature class (dno).
 * exportNetwork reads features through the workspace's own feature classes, while exportAnnoList
 * reads them through the ArcGIS layers, clips lines to a filter geometry and adds dynamic label
 * files. Both entry points first run writeNetFileHeaders, which fills the dno-to-file-name map
 * that every later write uses. Then, for each layer, they write the symbol table before the
 * features, because the renderer type, classification fields and symbol-id maps set by the symbol
 * step decide the columns queried and the ids written. In exportNetwork the processedIds list is
 * shared between the node phase and the line phase, so a node already written is not written again
 * as a line endpoint.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.esri.arcgis.carto.IClassBreaksRenderer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ISimpleRenderer;
import com.esri.arcgis.carto.IUniqueValueRenderer;
import com.esri.arcgis.display.ICharacterMarkerSymbol;
import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.IMultiLayerLineSymbol;
import com.esri.arcgis.display.IMultiLayerMarkerSymbol;
import com.esri.arcgis.display.IPictureMarkerSymbol;
import com.esri.arcgis.display.ISimpleMarkerSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IGeometryCollection;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.IRelationalOperator;
import com.esri.arcgis.geometry.ITopologicalOperator4;
import com.esri.arcgis.geometry.Path;
import com.esri.arcgis.interop.AutomationException;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Each instance carries state for one export run across calls: the dno file names, renderer types,
 * classification fields, symbol-id maps and processed node gids. Each method reads what earlier
 * calls in the same run stored, so the public methods fix the call order.
 */
final class NetExporter extends ExportBase {

    /**
     * Writer for the file list, supplied by the caller. Each exported .lin/.pnt name and each
     * _dyn.anno name is appended here, one per CRLF-terminated line, and this class never flushes
     * or closes it.
     */
    private BufferedWriter fileListWriter; //存储文件索引列表

    // 数据库对象
    private IWorkspace workspace = null;

    /**
     * Prefix of every block name and data file name, and of the "_nod" and "_lin" class names
     * looked up in the workspace.
     */
    private String netName; //网络名称
    /**
     * nodeWhereClauses and linWhereClauses are read with the same index as these lists, so each
     * clause list must hold at least as many entries as its layer list.
     */
    private List<ILayer> nodeLayers;
    private List<ILayer> linLayers;
    /**
     * Used only by the workspace-based path (exportNetwork). exportAnnoList takes its own filter
     * geometry as a parameter.
     */
    private Geometry queryGeometry;//查询空间对象
    private List<String> nodeWhereClauses;
    private List<String> linWhereClauses;

    // 存储已导出的节点gid
    private List<Long> processedIds = new ArrayList<Long>();

    // 类节点的缓存名称
    private Map<Integer, String> dnoNames = new HashMap<Integer, String>();
    // 点符号ID
    private HashMap<String, Integer> nodSymbolIds;

    /**
     * Holds one or two field names joined with a comma. It stays null until a unique-value node
     * renderer is seen, and is then added to the out fields of the node queries.
     */
    private String uniqueFields; // 唯一值字段，格式如：dno，stype；dno
    /**
     * 0 means simple, 1 unique values, 2 class breaks. Set by writePointSymbols and read for each
     * node feature afterwards.
     */
    private int nodRendererType; //点渲染类型

    // 存储已导出的线符号
    private HashMap<String, Integer> linSymbolIds;// key： value，.eg: 1或g,2
    /**
     * Holds up to three unique-value field names joined with commas, the single field of a
     * class-break renderer, or "" once an empty unique-value renderer has fallen back to its
     * default symbol.
     */
    private String linField; // 分类字段
    /**
     * Same codes as nodRendererType, set by writeLineSymbols for the line layer being exported.
     */
    private int linRendererType; //线渲染类型

    /**
     * Only assigns fields. Nothing is read from the workspace or the layers until an export method
     * runs.
     */
    public NetExporter(BufferedWriter fileListWriter, String netName, List<ILayer> nodeLayers, List<ILayer> linLayers, Geometry queryGeometry,
                       List<String> nodeWhereClauses,List<String> linWhereClauses, IWorkspace workspace) {
        this.fileListWriter = fileListWriter;
        this.netName = netName;
        this.nodeLayers = nodeLayers;
        this.linLayers = linLayers;
        this.queryGeometry = queryGeometry;
        this.nodeWhereClauses = nodeWhereClauses;
        this.linWhereClauses = linWhereClauses;
        nodSymbolIds = new HashMap<String, Integer>();
        linSymbolIds = new HashMap<String, Integer>();
        this.workspace = workspace;
    }

    /*
     * 导出点符号
     * @param symbolFile 写入文件
     * @param symbol     点符号
     * @param symbolId   符号编码
     * @param picDir     图片存储路径，图片保存为 picDir\<uuid>.png
     */
    private static void writePointSymbol(File symbolFile, ISymbol symbol, int symbolId,
                                         String picDir, String blkName) throws AutomationException, IOException, EcityException {
        // Appends one row to the point symbol file in the column order of the header that
        // writePointSymbols writes: SymID, Type, Size, Color, Rotation, BasePnt, Index, FontName,
        // StringPath, BlockName. Type 0 is a simple marker, 1 a character marker and 2 a picture
        // marker. Any other symbol class appends nothing, although the caller still records the id
        // in its map.
        try {
            // A null symbol throws before the file is opened, so no partial row is left behind.
            if (symbol == null) {
                throw new EcityException("Net_nod Symbol is null!");
            }

            // The file is opened in append mode with UTF-8 on each call and closed in the finally
            // block, so the handle is released even if a symbol getter throws midway.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(symbolFile, true), "utf-8"));
            try {

            // A simple marker has no glyph, picture or block, so its last four columns are written
            // empty and the row still has ten columns.
            if (symbol instanceof ISimpleMarkerSymbol) { //如果是简单符号
                ISimpleMarkerSymbol simSym = (ISimpleMarkerSymbol) symbol;
                // 写入点符号ID
                writer.append(symbolId + "\t");//SymID
                // 写入点符号类型标识
                writer.append("0\t"); //Type
                // 写入点符号大小
                writer.append(simSym.getSize() + "\t");//Size
                // 写入点符号填充色
                writer.append(simSym.getColor().getRGB() + "\t");//Color
                // 写入点符号角度
                writer.append(simSym.getAngle() + "\t");//Rotation
                // 写入点符号偏移值
                writer.append(simSym.getXOffset() + "," + simSym.getYOffset() + "\t");//BasePnt
                writer.append("" + "\t");//Index
                writer.append("" + "\t");//FontName
                writer.append("" + "\t");//StringPath
                writer.append("" + "\r\n");//BlockName
            } else if (symbol instanceof IMultiLayerMarkerSymbol) {
                IMultiLayerMarkerSymbol mulSym = (IMultiLayerMarkerSymbol) symbol;
                if (mulSym != null) {
                    // Only the first layer of a multi-layer marker decides the row; any further
                    // layers are not exported.
                    IMarkerSymbol mSym = mulSym.getLayer(0);

                    if (mSym instanceof ICharacterMarkerSymbol) { //字体符号
                        ICharacterMarkerSymbol charSym = (ICharacterMarkerSymbol) mSym;
                        // 写入点符号ID
                        writer.append(symbolId + "\t");//SymID
                        // 写入点符号类型标识
                        writer.append("1\t"); //Type
                        // 写入点符号大小
                        writer.append(charSym.getSize() + "\t");//Size
                        // 写入点符号填充色
                        writer.append(charSym.getColor().getRGB() + "\t");//Color
                        // 写入点符号角度
                        writer.append(charSym.getAngle() + "\t");//Rotation
                        // 写入点符号偏移值
                        writer.append(charSym.getXOffset() + "," + charSym.getYOffset() + "\t");//BasePnt
                        // The character index and font name together identify the glyph drawn for
                        // this symbol.
                        writer.append(charSym.getCharacterIndex() + "\t");//Index
                        writer.append(charSym.getFont().getName() + "\t");//FontName
                        writer.append("" + "\t");//StringPath
                        // The block name comes from the caller, for example "<netName>_<dname>"
                        // built in writePointSymbols.
                        writer.append(blkName + "\r\n");//BlockName
                    } else if (mSym instanceof IPictureMarkerSymbol) {//图片符号
                        IPictureMarkerSymbol picSym = (IPictureMarkerSymbol) mSym;
                        // 写入点符号ID
                        writer.append(symbolId + "\t");//SymID
                        // 写入点符号类型标识
                        writer.append("2\t");//Type
                        // 写入点符号大小
                        writer.append(picSym.getSize() + "\t");//Size
                        // 点符号填充色留空
                        writer.append("" + "\t");//Color
                        // 写入点符号角度
                        writer.append(picSym.getAngle() + "\t");//Rotation

                        // 生成唯一ID，作为此点图片符号存储的文件名称
                        UUID picUid = UUID.randomUUID();

                        // 将背景色设为透明后保存为png
                        BufferedImage swingImage = (BufferedImage) picSym.getPicture().toImage();
                        // The picture is copied into a 4-byte ABGR image so that each pixel can
                        // carry its own alpha.
                        int imageWidth = swingImage.getWidth();
                        int imageHeight = swingImage.getHeight();
                        BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_4BYTE_ABGR);

                        // The top-left pixel is taken as the background. Every pixel with exactly
                        // the same packed value, alpha included, becomes transparent.
                        int ptRgb = swingImage.getRGB(0, 0);//获取图片背景色rgb
                        for (int w = 0; w < imageWidth; w++) {
                            for (int h = 0; h < imageHeight; h++) {
                                int rgb = swingImage.getRGB(w, h);//获取每个点的纯色rgb

                                if (rgb == ptRgb) {//如果是背景色则设置透明度alpha=0
                                    // Masking with 0xFFFFFF keeps red, green and blue but sets
                                    // alpha to zero; for example, opaque white 0xFFFFFFFF becomes
                                    // 0x00FFFFFF.
                                    bufferedImage.setRGB(w, h, ptRgb & 0xFFFFFF);
                                } else {
                                    bufferedImage.setRGB(w, h, rgb);
                                }
                            }
                        }
                        // Saved as <picDir>\<uuid>.png with a backslash separator, the same path
                        // later written to StringPath. The random UUID keeps picture files of
                        // different symbols from colliding.
                        FileOutputStream out = new FileOutputStream(picDir + "\\" + picUid.toString() + ".png");
                        ImageIO.write(bufferedImage, "png", out);
                        out.flush();
                        out.close();

                        //度量单位：像素
                        int imageH = swingImage.getData().getBounds().height;
                        int imageW = swingImage.getData().getBounds().width;
                        // BasePnt is the image centre in pixels, using integer division; for
                        // example, a 25 x 16 image gives "12,8".
                        writer.append(imageW / 2 + "," + imageH / 2 + "\t");//BasePnt
                        writer.append("" + "\t");//Index
                        writer.append("" + "\t");//FontName
                        // 写入图片路径
                        writer.append(picDir + "\\" + picUid.toString() + ".png" + "\t");//StringPath
                        writer.append(blkName + "\r\n");//BlockName
                    }
                }
            }

            writer.flush();
            } finally {
            writer.close();
            }
        } catch (EcityException e) {
            // Rethrows with only the message, so the stack trace of the first exception is not
            // carried on.
            throw new EcityException(e.getMessage());
        }
    }

    // 按网络图层名和dno查找网络要素名称，找不到时返回空串
    private String findNetName(String layerName, String dno) {
        // Scans the metadata entries whose type is 4 and whose layer name equals layerName, and
        // compares dno as text against each of their net features. The first match wins and stops
        // both loops. Callers pass netName as layerName. On the single dno-field path, an empty
        // result makes writePointSymbols fall back to the layer name.
        String dname = "";
        List<DbMetaInfo> metas = this.workspace.getMetaManager()
                .getMetas().getListDbMetaInfo();
        DbMetaInfo info = null;
        for (int i = 0; i < metas.size(); ++i) {
            boolean isFound = false;
            info = metas.get(i);
            if (info.getType() == 4 && info.getLayername().equals(layerName)) {
                List<DbMetaNetFeature> nets = info.getNet();
                for (int j = 0; j < nets.size(); j++) {
                    DbMetaNetFeature net = nets.get(j);
                    // This is a string comparison, so a renderer value such as "03" would not
                    // equal the text of dno 3.
                    if (dno.equals(String.valueOf(net.getDno()))) {
                        dname = net.getDname();
                        isFound = true;
                        break;
                    }
                }
                if (isFound) break;
            }
        }
        return dname;
    }

    /*
     * 导出点符号文件
     * @param picDir 点符号ArcGIS点符号时存储图片路径，如：dataDir/Pic
     */
    private void writePointSymbols(ILayer layer, String picDir) throws AutomationException, IOException, EcityException {
        // Writes the symbol rows for one node layer and records which id each renderer class maps
        // to. It also sets nodRendererType and uniqueFields, which the node feature writers and
        // out-field lists read afterwards.
        try {
            // The layer must be an IGeoFeatureLayer, and a null renderer aborts before any file is
            // touched.
            IFeatureRenderer feaRenderer = ((IGeoFeatureLayer) layer).getRenderer();
            if (feaRenderer == null) {
                throw new EcityException("layer render is null!");
            }
            // ensureFile must succeed; rows are then appended to picDir\PointSymbol.sym.
            if(!ensureFile(picDir, "PointSymbol.sym")){
                throw new EcityException("Create Net_nod Symbol File fail!");
            }
            File symbolFile = new File(picDir+"\\PointSymbol.sym");

            // A count of 0 means a new file, so the header row goes in first. Symbol ids then
            // start at cnt + 1: 1 for a new file, or 6 when countLines reports 5.
            int cnt = countLines(picDir + "\\PointSymbol.sym");
            if(cnt==0){
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(symbolFile, true), "utf-8"));
                writer.write("SymID"+"\t");
                writer.write("Type"+"\t");
                writer.write("Size"+"\t");
                writer.write("Color"+"\t");
                writer.write("Rotation"+"\t");
                writer.write("BasePnt"+"\t");
                writer.write("Index"+"\t");
                writer.write("FontName"+"\t");
                writer.write("StringPath"+"\t");
                writer.write("BlockName"+"\r\n");
                writer.close();
            }

            int symId = cnt+1;
            // A simple renderer yields one row, registered under the key "simple".
            if (feaRenderer instanceof ISimpleRenderer) {
                nodRendererType = 0;

                ISymbol sym = ((ISimpleRenderer) feaRenderer).getSymbol();
                writePointSymbol(symbolFile, sym, symId, picDir, netName + "_" + layer.getName());
                nodSymbolIds.put("simple", symId);
            } else if (feaRenderer instanceof IUniqueValueRenderer) {
                nodRendererType = 1;
                IUniqueValueRenderer uniValRenderer = (IUniqueValueRenderer) feaRenderer;

                // Only the first two renderer fields are kept. Two-field values are read below as
                // "dno, subtype" text split at the comma.
                int fieldCount = uniValRenderer.getFieldCount();
                uniqueFields = uniValRenderer.getField(0);
                if (fieldCount > 1) {
                    uniqueFields += "," + uniValRenderer.getField(1);
                }

                // Value i gets id symId + i. For example, a new file (cnt 0) with three values
                // gets ids 1, 2 and 3.
                for (int i = 0; i < uniValRenderer.getValueCount(); i++) {
                    String uniqueValue = uniValRenderer.getValue(i);
                    String blockName = "";
                    if (fieldCount > 1) {
                        // With two fields, the first part is the dno, which is turned into its
                        // network feature name. The trimmed second part is the subtype, and
                        // "<Null>" drops it. For example, "3, 2" whose dno has dname D gives
                        // "<netName>_D_2".
                        String[] subValues = uniqueValue.split(",");
                        String dno = subValues[0];
                        String dname = findNetName(netName, dno);
                        String subType = subValues[1].trim();
                        if (subType.equalsIgnoreCase("<Null>")) blockName = netName + "_" + dname;
                        else blockName = netName + "_" + dname + "_" + subType;
                    } else {
                        // With one field, a dno field maps to the network feature name and falls
                        // back to the layer name when none is found. Any other field appends its
                        // value to the layer name, unless the value is <Null>.
                        if (uniqueFields.equalsIgnoreCase("dno")) {
                            String dname = findNetName(netName, uniqueValue);
                            if(dname.isEmpty())
                                blockName = netName+"_"+layer.getName();
                            else blockName = netName + "_" + dname;
                        } else {
                            if (uniqueValue.equalsIgnoreCase("<Null>"))
                                blockName = netName + "_" + layer.getName();
                            else blockName = netName + "_" + layer.getName() + "_" + uniqueValue;
                        }
                    }
                    // The symbol is fetched with the same value text that becomes the map key, so
                    // the written row and the lookup entry always agree.
                    ISymbol sym = uniValRenderer.getSymbol(uniqueValue);
                    writePointSymbol(symbolFile, sym, symId + i, picDir, blockName);
                    nodSymbolIds.put(uniqueValue, symId + i);
                }
            } else if (feaRenderer instanceof IClassBreaksRenderer) {
                // Class breaks only set the type. No rows or map entries are written, so node rows
                // for this layer later carry symbol id 0.
                nodRendererType = 2;
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    /*
     * 导出线符号
     * @param symbol线符号
     * @param symbolId 符号编码
     */
    private static void writeLineSymbol(File file, ISymbol symbol, int symbolId) throws IOException, EcityException {
        // Appends one four-column row to LineSymbol.sym: SymID, LineType fixed at -1, LineWidth
        // and LineColor. The width is multiplied by 0.35276 and printed with three decimals; for
        // example, width 2 gives 0.70552, written as "0.706".
        try {
            if (symbol == null) {
                throw new EcityException("Net_lin symbol is null");
            }

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "utf-8"));
            // The multi-layer case is tested before the plain line symbol case.
            if (symbol instanceof IMultiLayerLineSymbol) {
                IMultiLayerLineSymbol mulSym = (IMultiLayerLineSymbol) symbol;

                //取最大的线宽&颜色
                double selWidth = 1;
                int selColor = 0;
                int cnt = mulSym.getLayerCount();
                // The colour follows the widest layer. A tie keeps the earlier layer, because only
                // a strictly greater width replaces it; for example, widths 1, 3, 3 pick the
                // second layer's colour. With no layers, the width stays 1 and the colour stays 0.
                for (int i = 0; i < cnt; ++i) {
                    ILineSymbol tmp = mulSym.getLayer(i);
                    if (i == 0) {
                        selWidth = tmp.getWidth();
                        selColor = tmp.getColor().getRGB();
                    } else {
                        double wid = tmp.getWidth();
                        if (wid > selWidth) {
                            selWidth = wid;
                            selColor = tmp.getColor().getRGB();
                        }
                    }
                }

                // 写入线符号ID
                writer.append(symbolId + "\t");
                // 写入线符号类型标识
                writer.append("-1\t");
                // 写入线符号线宽
                writer.append(String.format("%.3f", selWidth * 0.35276) + "\t");
                // 写入线符号填充色
                writer.append(selColor + "\r\n");
            } else if (symbol instanceof ILineSymbol) {
                ILineSymbol lineSym = (ILineSymbol) symbol;
                // 写入线符号ID
                writer.append(symbolId + "\t");
                // 写入线符号类型标识
                writer.append("-1\t");
                // 写入线符号线宽
                writer.append(String.format("%.3f", lineSym.getWidth() * 0.35276) + "\t");
                // 写入线符号填充色
                writer.append(lineSym.getColor().getRGB() + "\r\n");
            }
            // Symbols of any other class produce no row, but the file is still flushed and closed.
            writer.flush();
            writer.close();
        }catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    /*
     * 导出线符号文件
     * @param layer 线图层
     * @param picDir 符号文件存储路径
     */
    private void writeLineSymbols(ILayer layer, String picDir) throws AutomationException, IOException, EcityException {
        // Writes the rows for one line layer into LineSymbol.sym and rebuilds linSymbolIds,
        // linField and linRendererType. The next writeLinFeatures or writeLinLayerFeatures call
        // depends on these values.
        try {
            // The file is ensured before the renderer is read, the reverse of the point symbol
            // order. A layer without a renderer still leaves the file in place.
            if(!ensureFile(picDir, "LineSymbol.sym")){
                throw new EcityException("Create Net_lin Symbol File Fail!");
            }

            IFeatureRenderer feaRenderer = ((IGeoFeatureLayer) layer).getRenderer();
            if (feaRenderer == null) {
                throw new EcityException("lin render is null!");
            }
            File symbolFile = new File(picDir+"\\LineSymbol.sym");

            // The header and id numbering follow the same rule as PointSymbol.sym: a line count of
            // 0 writes the header, and ids start at the count plus one.
            int cnt = countLines(picDir + "\\LineSymbol.sym");
            if(cnt==0){
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(symbolFile, true), "utf-8"));
                writer.write("SymID"+"\t");
                writer.write("LineType"+"\t");
                writer.write("LineWidth"+"\t");
                writer.write("LineColor"+"\r\n");
                writer.close();
            }

            // A line layer's lookups therefore never hit ids registered for the previous line
            // layer.
            linSymbolIds.clear(); //先移除旧的
            int symId = cnt + 1;

            if (feaRenderer instanceof ISimpleRenderer) {
                linRendererType = 0;
                ISymbol sym = ((ISimpleRenderer) feaRenderer).getSymbol();
                writeLineSymbol(symbolFile, sym, symId);
                linSymbolIds.put("simple", symId);
            } else if (feaRenderer instanceof IUniqueValueRenderer) {
                linRendererType = 1;
                IUniqueValueRenderer uniValRenderer = (IUniqueValueRenderer) feaRenderer;
                int fieldCount = uniValRenderer.getFieldCount();
                linField = uniValRenderer.getField(0);
                // Up to three renderer fields are joined with commas. The multi-field writer joins
                // their values with ", " to rebuild the renderer's value text.
                if (fieldCount > 1) {
                    linField += "," + uniValRenderer.getField(1);
                }
                if (fieldCount > 2) {
                    linField += "," + uniValRenderer.getField(2);
                }
                int valCnt = uniValRenderer.getValueCount();
                // Each unique value gets id symId + i and a map entry under its value text.
                for (int i = 0; i < valCnt; i++) {
                    String uniqueValue = uniValRenderer.getValue(i);
                    ISymbol sym = uniValRenderer.getSymbol(uniqueValue);
                    writeLineSymbol(symbolFile, sym, symId + i);
                    linSymbolIds.put(uniqueValue, symId + i);
                }
                // An empty unique-value renderer that uses a default symbol is reduced to the
                // simple case: one row, the key "simple", type 0, and no classification field
                // added to later queries.
                if (valCnt == 0 && uniValRenderer.isUseDefaultSymbol()) {//没有分类则取默认符号
                    linField = "";//清空分类字段
                    linRendererType = 0;

                    ISymbol dftSym = uniValRenderer.getDefaultSymbol();
                    writeLineSymbol(symbolFile, dftSym, symId);
                    linSymbolIds.put( "simple" , symId);
                }
            } else if (feaRenderer instanceof IClassBreaksRenderer) {
                //只记录分段上限值，只考虑浮点型的值[Double]
                //如：[0,10),字符串编码为 10
                linRendererType = 2;
                IClassBreaksRenderer classRenderer = (IClassBreaksRenderer) feaRenderer;
                linField = classRenderer.getField();
                // Keys are the Double.toString form of each upper bound, such as "10.0". The
                // feature writers parse them back to double and call toString again, which yields
                // the same key.
                for (int i = 0; i < classRenderer.getBreakCount(); i++) {
                    Double breakVal = classRenderer.getBreak(i);
                    ISymbol sym = classRenderer.getSymbol(i);
                    writeLineSymbol(symbolFile, sym, symId + i);
                    linSymbolIds.put(breakVal.toString(), symId + i);
                }
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    //写入文件列表头信息，根据shpName
    private void writeNetFileHeaders(String Dir, boolean skipCreate) throws IOException, EcityException {
        // Walks every net feature of every metadata entry and keeps those whose network name
        // matches this exporter's. Each one adds a dno to "<netName>_<dname>" entry and a file
        // name ending in .lin for geo_type 0 or .pnt for geo_type 1. Any other geo_type ends the
        // scan of that entry's remaining net features. With skipCreate false, each file is ensured
        // and gets the header row "OID, Shape, Symbol" appended.
        try {
            List<DbMetaInfo> netLayerList = workspace.getMetaManager().getMetas().getListDbMetaInfo();
            for (int j = 0; j < netLayerList.size(); j++) {
                List<DbMetaNetFeature> netFeatures = netLayerList.get(j).getNet();
                for (int m = 0; m < netFeatures.size(); m++) {
                    DbMetaNetFeature netFeature = netFeatures.get(m);
                    if (netFeature != null) {
                        // This local shadows the field; the comparison below reads the field
                        // through this.netName.
                        String netName = netFeature.getNetName();
                        if (netName.equals(this.netName)) {
                            int dno = netFeature.getDno();
                            String dname = netName + "_" + netFeature.getDname();

                            // The map entry is stored before the geo_type check, so a dno whose
                            // geo_type ends the scan still has a name.
                            dnoNames.put(dno, dname);

                            String shpName;
                            if (netFeature.getGeo_type() == 0) {
                                shpName = dname + ".lin";
                            } else if (netFeature.getGeo_type() == 1) {
                                shpName = dname + ".pnt";
                            } else
                                break;

                            // The file name is listed even when skipCreate is true; only file
                            // creation is skipped.
                            fileListWriter.append(shpName + "\r\n");

                            if (!skipCreate) {
                                if(!ensureFile(Dir, shpName)){
                                    throw new EcityException("Create "+shpName+" File Fail!");
                                }
                                File shpFile = new File(Dir+File.separator+shpName);
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(shpFile, true), "utf-8"));
                                String header = "OID\tShape\tSymbol\r\n";
                                writer.append(header);
                                writer.flush();
                                writer.close();
                            }
                        }
                    }
                }
            }
        } catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    /*
     * 导出点要素
     * @param targetDir 输出目录
     * @param point     点要素
     * @param writer    目标文件写入器，为null时按dno打开对应的.pnt文件
     */
    private void writePointFeature(String targetDir, Feature point, BufferedWriter writer) throws EcityException, IOException {
        // Writes one node row: gid, then x and y passed through formatValue with a 0 z, then the
        // symbol id, then the angle with two decimals, separated by tabs. With a null writer, it
        // opens the dno's .pnt file in append mode, writes the row and closes the file on each
        // call; this is how line endpoints are added. Otherwise it appends to the caller's open
        // writer.
        try {
            long gid = point.getLongValue("gid");
            int dno = point.getIntValue("dno");
            double angle = point.getDoubleValue("angle");

            // The angle is wrapped once and then reversed with 360 - angle: -30 becomes 330 and
            // then 30, 400 becomes 40 and then 320, 90 becomes 270, and 0 becomes 360. Only one
            // wrap is applied, so -400 becomes -40 and then 400.
            if(angle < 0){
                angle = 360+angle;
            }else if(angle>360){
                angle = angle - 360;
            }

            angle = 360 - angle;

            // A non-positive dno writes nothing, but a caller may still record the gid in
            // processedIds afterwards.
            if (dno <= 0) {
                return;
            }

            Point shape = (Point) point.getGeometry();

            int symId = 0;
            // Type 0 reads the "simple" id. For type 2 and any other value, symId stays 0.
            if (nodRendererType == 0) {
                symId = nodSymbolIds.get("simple");
            } else if (nodRendererType == 1) {
                // Rebuilds the text the unique-value renderer uses: one field as read, or two
                // fields joined with ", " with nulls shown as "<Null>", for example "3, <Null>".
                // An unmatched value, including a null single field, falls back to id 1.
                String[] names = uniqueFields.split(",");
                String val = point.getStringValue(names[0]);
                if (names.length == 2) {
                    String val2 = point.getStringValue(names[1]);
                    val = String.format("%s, %s", val == null ? "<Null>" : val, val2 == null ? "<Null>" : val2);
                }
                Integer temp = nodSymbolIds.get(val);
                if (temp == null) {
                    symId = 1;
                } else {
                    symId = temp;
                }
            }

            //point 写入rotation
            if (writer == null) {
                // The .pnt name comes from dnoNames, so writeNetFileHeaders must already have
                // mapped this dno.
                String pntName = dnoNames.get(dno);

                File pntFile = new File(targetDir+File.separator+pntName+".pnt");
                BufferedWriter writer1 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pntFile, true), "utf-8"));
                writer1.append(String.format("%d\t%s,%s,0\t%d\t%.2f\r\n",
                        gid, formatValue(shape.getX()), formatValue(shape.getY()), symId, angle));
                writer1.flush();
                writer1.close();
            } else {
                writer.append(String.format("%d\t%s,%s,0\t%d\t%.2f\r\n",
                        gid, formatValue(shape.getX()), formatValue(shape.getY()), symId, angle));
            }
        }catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    /*
     * 导出线要素
     * @param whereClause 数据过滤条件，如:gid > 100 and gid < 1000
     */
    private void writeLinFeatures(String whereClause, String picDir) throws AutomationException, IOException, EcityException {
        // Queries the workspace line class with queryGeometry and the given where clause, and
        // writes each line with dno > 0 to its dno's .lin file. It then writes each start and end
        // node not yet written, through writePointFeature. Writers stay open per dno for the whole
        // loop and are closed together at the end.
        try {
            IFeatureClass linClass = workspace.getFeatureClass(netName + "_lin");
            IFeatureClass nodClass = workspace.getFeatureClass(netName + "_nod");

            String fields;
            // The classification field is added to the out fields only when a renderer needs it. A
            // comma-joined list of two or three unique fields becomes several out fields.
            if (linField == null || linField.equals("")) {
                fields = "dno,stnod,ednod";
            } else {
                fields = "dno,stnod,ednod," + linField;
            }
            QueryFilter queryFilter = new QueryFilter();
            queryFilter.setGeometry(queryGeometry);
            queryFilter.setWhere(whereClause);
            queryFilter.setOutFields(fields);
            queryFilter.setSpatialRel(1);

            List<Feature> linList = linClass.search(queryFilter);

            double[] values = null;
            // Break values are recovered from the map keys and sorted ascending, so the search
            // below can take the first break at or above the value.
            if (linRendererType == 2) {
                values = new double[linSymbolIds.size()];
                Object[] os = linSymbolIds.keySet().toArray();
                for (int i = 0; i < os.length; i++) {
                    values[i] = Double.parseDouble(os[i].toString());
                }

                //values按选择法升序排序
                for (int i = 0; i < values.length - 1; i++) {
                    // Each pass swaps position i with any later, smaller value, so after pass i
                    // the entry at i is the minimum of the rest. For example, [20, 10, 50] becomes
                    // [10, 20, 50].
                    for (int j = i + 1; j < values.length; j++) {
                        int min = i;
                        if (values[j] < values[min]) {
                            min = j;
                        }

                        double t = values[i];
                        values[i] = values[min];
                        values[min] = t;
                    }
                }
            }

            // One writer is kept per dno. It is opened on the first line of that class and reused
            // for the rest.
            Map<Integer,BufferedWriter> dnoFileWriters = new HashMap<Integer,BufferedWriter>();

            Feature feature = null;
            long gid = -1;
            int dno = 0;
            long stNodeId = 0;
            long edNodeId = 0;
            for (int k = 0, n = linList.size(); k < n; k++) {
                feature = linList.get(k);
                gid = feature.getLongValue("gid");
                dno = feature.getIntValue("dno");

                if (dno <= 0) {
                    continue;
                }
                stNodeId = feature.getLongValue("stnod");
                edNodeId = feature.getLongValue("ednod");
                Polyline shape = (Polyline) feature.getGeometry();

                // 写入线要素坐标串
                // 点的格式：-1057821.314,4521046.085,0;
                StringBuilder sb = new StringBuilder(100);
                // Each vertex becomes "x,y,0;" and the last ';' is removed, so two vertices give
                // "x1,y1,0;x2,y2,0".
                for(int i=0;i<shape.getPoints().size();i++){
                    Point pt = shape.getPoints().get(i);
                    sb.append(formatValue(pt.getX()));
                    sb.append(',');
                    sb.append(formatValue(pt.getY()));
                    sb.append(',');
                    sb.append("0");
                    sb.append(';');
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String lineStrXy = sb.toString();

                int symId = 0;
                if (linRendererType == 0) {
                    symId = linSymbolIds.get("simple");
                } else if (linRendererType == 1) {
                    // The field's text is looked up directly; an unmatched or null value falls
                    // back to id 1.
                    String val = feature.getStringValue(linField);
                    Integer temp = linSymbolIds.get(val);
                    symId = temp == null ? 1 : temp;
                } else if (linRendererType == 2) {
                    // Picks the first break at or above the value, or the highest break when the
                    // value exceeds them all. With breaks [10, 20, 50], 15 maps to 20, 10 maps to
                    // 10, and 70 maps to 50.
                    Double val = feature.getDoubleValue(linField);
                    //如：(0,10],字符串编码为10
                    for (int i = 0; i < values.length; i++) {
                        Double max = values[i];

                        if (val <= max || i == values.length - 1) {
                            symId = linSymbolIds.get(max.toString());
                            break;
                        }
                    }
                }

                BufferedWriter tempWriter = null;
                if(dnoFileWriters.containsKey(dno)){
                    tempWriter = dnoFileWriters.get(dno);
                }else{
                    String linName = dnoNames.get(dno);
                    File linFile = new File(picDir+File.separator+linName+".lin");
                    tempWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(linFile, true), "utf-8"));
                    dnoFileWriters.put(dno, tempWriter);
                }

                // Row format: gid, coordinate string and symbol id, separated by tabs and ending
                // with CRLF.
                tempWriter.append(gid + "\t" + lineStrXy + "\t" + symId + "\r\n");
                //输出与线有关系的点
                boolean hasValue = false;

                QueryFilter qf = null;
                // A node already written, either in the node phase or as an earlier line's
                // endpoint, is not searched again. The start node is handled before the end node.
                hasValue = processedIds.contains(stNodeId);
                if (!hasValue) {
                    qf = new QueryFilter();
                    qf.setWhere("gid=" + stNodeId);
                    List<Feature> list = nodClass.search(qf);
                    if (list.size() > 0) {
                        // The null writer makes writePointFeature open the node's own .pnt file,
                        // append this one row and close it.
                        writePointFeature(picDir, list.get(0), null);
                        long nodeGid = list.get(0).getLongValue("gid");
                        // The gid returned by the query is recorded even when writePointFeature
                        // wrote nothing because of a non-positive dno, so that node is not queried
                        // again.
                        processedIds.add(nodeGid);
                    }
                }

                hasValue = processedIds.contains(edNodeId);
                if (!hasValue) {
                    qf = new QueryFilter();
                    qf.setWhere("gid=" + edNodeId);
                    List<Feature> list = nodClass.search(qf);
                    if (list.size() > 0) {
                        writePointFeature(picDir, list.get(0), null);
                        long nodeGid = list.get(0).getLongValue("gid");
                        processedIds.add(nodeGid);
                    }
                }
            }//endof for(int k = 0,n=linList.size(); k<n; k++)

            // All per-dno line writers are flushed and closed only after every feature has been
            // handled.
            for(BufferedWriter tmp : dnoFileWriters.values()){
                tmp.flush();
                tmp.close();
            }

        } catch (EcityException e) {
            e.printStackTrace();
            throw new EcityException(e.getMessage());
        }
    }

    //导出网络要素，skipCreate为true时只写文件列表和点符号
    public final void exportNetwork(String Dir, boolean skipCreate)
            throws AutomationException, IOException, EcityException {
        // Both layer lists must be non-empty; otherwise nothing is written and EcityException is
        // thrown. writeNetFileHeaders runs first because every later file name comes from the
        // dnoNames map it fills.
        if (nodeLayers.size() > 0&&linLayers.size()>0) {
            //写入文件列表文件文件头
            writeNetFileHeaders(Dir, skipCreate);

            //点要素写入
            for(int i=0;i<nodeLayers.size();i++){
                //写入点符号文件
                writePointSymbols(nodeLayers.get(i), Dir);

                // The symbol step above runs even when skipCreate is true. The uniqueFields and
                // nodSymbolIds values it sets feed the out fields and ids used below.
                if(!skipCreate){
                    // The where clause is taken with the same index as the node layer.
                    String nodeWhere = nodeWhereClauses.get(i);

                    //点要素写入
                    QueryFilter nodFilter = new QueryFilter();
                    nodFilter.setGeometry(queryGeometry);
                    nodFilter.setWhere(nodeWhere);
                    nodFilter.setSpatialRel(1);
                    IFeatureClass nodClass = workspace.getFeatureClass(netName + "_nod");
                    String fields ;
                    // The unique-value fields are added so that writePointFeature can read them
                    // from each returned feature.
                    if(uniqueFields==null || uniqueFields.equals(""))fields = "gid,dno,angle";
                    else fields = "gid,dno,angle,"+uniqueFields;
                    nodFilter.setOutFields(fields);
                    List<Feature> nodList = nodClass.search(nodFilter);

                    Map<Integer,BufferedWriter> dnoFileWriters = new HashMap<Integer,BufferedWriter>();
                    int count = nodList.size();
                    Feature feature;
                    for (int k = 0; k < count; k++) {
                        feature = nodList.get(k);
                        long gid = feature.getLongValue("gid");
                        int dno = feature.getIntValue("dno");
                        // A non-positive dno is skipped before any writer opens, and its gid is
                        // not recorded.
                        if (dno <= 0) continue;
                        BufferedWriter tempWriter;
                        if(dnoFileWriters.containsKey(dno)){
                            tempWriter = dnoFileWriters.get(dno);
                        }else{
                            String nodName = dnoNames.get(dno);
                            File nodFile = new File(Dir+File.separator+nodName+".pnt");
                            tempWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nodFile, true), "utf-8"));
                            dnoFileWriters.put(dno, tempWriter);
                        }
                        writePointFeature(Dir, feature, tempWriter);
                        // Recorded so that writeLinFeatures does not write this node again as a
                        // line endpoint.
                        processedIds.add(gid);

                    }//endof for(int k = 0; k<count; k++)
                    // Writers for this layer's dno classes are closed before the next node layer
                    // starts, so that layer reopens the files in append mode.
                    for(BufferedWriter tmp : dnoFileWriters.values()){
                        tmp.flush();
                        tmp.close();
                    }
                }
            }

            //线要素写入
            if (!skipCreate) {
                // Each line layer rebuilds the line symbol state just before its own features are
                // written, so the symbol step must stay ahead of writeLinFeatures for the same
                // index.
                for(int i=0;i<linLayers.size();i++){
                    //写入线符号文件
                    writeLineSymbols(linLayers.get(i), Dir);

                    String whereClause = linWhereClauses.get(i);
                    writeLinFeatures(whereClause, Dir);
                }
            }
        } else {
            throw new EcityException("NodLayer or LinLayer is null!");
        }
    }

    public final void exportAnnoList(String annoDir, IGeometry filterGeometry)
            throws AutomationException, IOException,EcityException {
        // Always creates the data files (skipCreate false). For each layer it writes symbols, then
        // features read through the ArcGIS layer within filterGeometry, then a dynamic label file.
        // Node layers are handled before line layers.
        if (nodeLayers.size()>0 && linLayers.size()>0) {

            //写入文件列表头信息
            writeNetFileHeaders(annoDir, false);
            // Keeps each "<layer>_dyn.anno" name to one file-list entry, even when a node layer
            // and a line layer share a name.
            Map<String,String> added = new HashMap<String,String>();

            for(int i=0;i<nodeLayers.size();i++){
                ILayer layer = nodeLayers.get(i);

                //写入点符号文件
                writePointSymbols(layer, annoDir);

                //写入点要素
                writePointLayerFeatures(layer,filterGeometry, nodeWhereClauses.get(i), annoDir);

                //写入注记文件
                DynamicLabelExporter dynamicExporter = new DynamicLabelExporter((IFeatureLayer) layer,filterGeometry, nodeWhereClauses.get(i));
                // The name is listed only when createFile reports that a label file was produced.
                if(dynamicExporter.createFile(annoDir)){
                    String layerName = layer.getName();
                    if(!added.containsKey(layerName)){
                        added.put(layerName, layerName);
                        fileListWriter.append(layerName+"_dyn.anno");
                        fileListWriter.append("\r\n");
                    }
                }
            }

            for(int i=0;i<linLayers.size();i++){
                ILayer layer = linLayers.get(i);

                //写入线符号文件
                writeLineSymbols(layer, annoDir);

                //写入线要素
                writeLinLayerFeatures(layer, filterGeometry, linWhereClauses.get(i), annoDir);

                //写入注记文件
                DynamicLabelExporter dynamicExporter = new DynamicLabelExporter((IFeatureLayer) layer, filterGeometry, linWhereClauses.get(i));
                if(dynamicExporter.createFile(annoDir)){
                    String layerName = layer.getName();
                    if(!added.containsKey(layerName)){
                        added.put(layerName, layerName);
                        fileListWriter.append(layerName+"_dyn.anno");
                        fileListWriter.append("\r\n");
                    }
                }
            }
        }else{
            throw new EcityException("NodLayer or LinLayer is null!");
        }
    }

    private void writePointLayerFeatures(ILayer layer, IGeometry filterGeometry, String whereClause, String targetDir) throws AutomationException, IOException, EcityException {
        // ArcGIS-cursor counterpart of the node export. It reads the OID, dno, shape and any
        // unique-value fields of features matching whereClause and filterGeometry, and appends
        // rows in the same format as writePointFeature to per-dno .pnt files. An empty cursor
        // returns before any writer opens.
        try {
            com.esri.arcgis.geodatabase.IFeatureClass fc = ((IFeatureLayer) layer).getFeatureClass();

            ISpatialFilter spatialFilter = new SpatialFilter(); //IQueryFilter
            // An empty or null clause leaves the where clause unset, so only the spatial filter
            // applies.
            if (whereClause != null && whereClause.length() > 0) {
                spatialFilter.setWhereClause(whereClause);
            }
            spatialFilter.setGeometryByRef(filterGeometry);
            spatialFilter.setSpatialRel(1);

            String OIDFieldName = fc.getOIDFieldName();
            String ShapeFieldName = fc.getShapeFieldName();
            String fields = OIDFieldName+",dno,"+ShapeFieldName;
            if(uniqueFields!=null && !uniqueFields.isEmpty()){
                fields += ","+uniqueFields;
            }
            spatialFilter.setSubFields(fields);

            // A recycling cursor is requested. Each feature's values are read and written before
            // nextFeature is called again.
            IFeatureCursor fcursor = fc.search(spatialFilter, true);
            IFeature feature = fcursor.nextFeature();
            if (feature == null) return;

            Map<Integer,BufferedWriter> dnoFileWriters = new HashMap<Integer,BufferedWriter>();

            long gid = -1;int dno = 0;int fidx = -1; //dno field index
            while (feature != null) {
                gid = feature.getOID();

                // The dno field index is found on the first feature and reused for the rest.
                if(fidx<0) fidx = feature.getFields().findField("dno");
                Object dnoval = feature.getValue(fidx);
                // A null or non-positive dno advances the cursor and skips the feature without
                // opening a writer.
                if(dnoval==null){
                    feature = fcursor.nextFeature();
                    continue;
                }
                dno = Integer.parseInt(dnoval.toString());
                if (dno <= 0) {
                    feature = fcursor.nextFeature();
                    continue;
                }

                BufferedWriter tempWriter;
                if(dnoFileWriters.containsKey(dno)){
                    tempWriter = dnoFileWriters.get(dno);
                }else{
                    String nodName = dnoNames.get(dno);
                    File nodFile = new File(targetDir+File.separator+nodName+".pnt");
                    tempWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nodFile, true), "utf-8"));
                    dnoFileWriters.put(dno, tempWriter);
                }

                try {
                    gid = feature.getOID();
                    if (dno <= 0) return;
                    int idx = feature.getFields().findField("angle");
                    Object angleVal = null;
                    // The angle is read only when findField returns an index of 0 or more.
                    // Otherwise it stays 0 and, after the reversal below, is written as 360.00.
                    if(idx>=0) angleVal = feature.getValue(idx);

                    double angle = 0;
                    // The stored angle value must be a Double for this cast.
                    if(angleVal!=null) angle = (Double) angleVal;
                    if(angle < 0){
                        angle = 360+angle;
                    }else if(angle>360){
                        angle = angle - 360;
                    }

                    angle = 360 - angle;

                    com.esri.arcgis.geometry.Point shape = (com.esri.arcgis.geometry.Point) feature.getShape();

                    int symId = 0;
                    if (nodRendererType == 0) {
                        symId = nodSymbolIds.get("simple");
                    } else if (nodRendererType == 1) {
                        String val = null;
                        // Two fields are joined with ", " and nulls become "<Null>", matching the
                        // renderer's value text. With more than two names, val stays null and the
                        // lookup falls back to id 1.
                        if(uniqueFields.indexOf(',')>0){
                            String[] names = uniqueFields.split(",");
                            if(names.length==2){
                                idx = feature.getFields().findField(names[0]);
                                Object field1val = feature.getValue(idx);

                                idx = feature.getFields().findField(names[1]);
                                Object field2val = feature.getValue(idx);

                                String tempval1 = "<Null>";
                                if(field1val!=null) tempval1 = field1val.toString();
                                String tempval2 = "<Null>";
                                if(field2val!=null) tempval2 = field2val.toString();
                                val = String.format("%s, %s",tempval1,  tempval2);
                            }
                        }else{
                            // A single field's value is used as the key, with "<Null>" for a null
                            // value.
                            idx = feature.getFields().findField(uniqueFields);
                            Object ftVal = feature.getValue(idx);
                            if (ftVal != null) {
                                val = ftVal.toString();
                            } else {
                                val = "<Null>";
                            }
                        }
                        Integer temp = nodSymbolIds.get(val);
                        if (temp == null) {
                            symId = 1;
                        } else {
                            symId = temp;
                        }
                    }

                    //point 写入 rotation
                    if (tempWriter == null) {
                        String pntName = dnoNames.get(dno);

                        File pntFile = new File(targetDir+File.separator+pntName+".pnt");
                        BufferedWriter writer1 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pntFile, true), "utf-8"));
                        writer1.append(String.format("%d\t%s,%s,0\t%d\t%.2f\r\n",
                                gid, formatValue(shape.getX()), formatValue(shape.getY()), symId, angle));
                        writer1.flush();
                        writer1.close();
                    } else {
                        tempWriter.append(String.format("%d\t%s,%s,0\t%d\t%.2f\r\n",
                                gid, formatValue(shape.getX()), formatValue(shape.getY()), symId, angle));
                    }

                } catch (Exception e) {
                    // Any failure while writing this row is rethrown as EcityException carrying
                    // only its message.
                    throw new EcityException(e.getMessage());
                }

                // The gid is recorded after its row has been written.
                processedIds.add(gid);
                // 指向下一条要素
                feature = fcursor.nextFeature();
            }

            for(BufferedWriter tmp : dnoFileWriters.values()){
                tmp.flush();
                tmp.close();
            }
        }catch (EcityException e) {
            throw new EcityException(e.getMessage());
        }
    }

    private void writeLinLayerFeatures(ILayer layer, IGeometry filterGeometry, String whereClause, String targetDir) throws AutomationException, IOException, EcityException {
        // ArcGIS-cursor counterpart of writeLinFeatures. Each line with dno > 0 is simplified if
        // needed, clipped to filterGeometry when not wholly inside it, and written as OID, path
        // and symbol id to its dno's .lin file. Unlike writeLinFeatures, it writes no endpoint
        // nodes and omits the 0 z value. Any exception, including I/O failures, is printed and
        // rethrown as EcityException with its message.
        try {
            com.esri.arcgis.geodatabase.IFeatureClass fc = ((IFeatureLayer) layer)
                    .getFeatureClass();

            ISpatialFilter spatialFilter = new SpatialFilter(); //IQueryFilter
            if (whereClause != null && whereClause.length() > 0) {
                spatialFilter.setWhereClause(whereClause);
            }
            spatialFilter.setGeometryByRef(filterGeometry);
            spatialFilter.setSpatialRel(1);

            String OIDFieldName = fc.getOIDFieldName();
            String ShapeFieldName = fc.getShapeFieldName();
            String fields = OIDFieldName+",dno,"+ShapeFieldName;
            if(linField!=null && !linField.isEmpty()){
                fields += ","+linField;
            }
            spatialFilter.setSubFields(fields);

            IFeatureCursor fcursor = fc.search(spatialFilter, true);
            IFeature feature = fcursor.nextFeature();
            if(feature == null)return;

            // Builds the same ascending break list as writeLinFeatures, used for class-break
            // lookups below.
            double[] values = null;
            if (linRendererType == 2) {
                values = new double[linSymbolIds.size()];
                Object[] os = linSymbolIds.keySet().toArray();
                for (int i = 0; i < os.length; i++) {
                    values[i] = Double.parseDouble(os[i].toString());
                }

                //values按选择法升序排序
                for (int i = 0; i < values.length - 1; i++) {
                    for (int j = i + 1; j < values.length; j++) {
                        int min = i;
                        if (values[j] < values[min]) {
                            min = j;
                        }

                        double t = values[i];
                        values[i] = values[min];
                        values[min] = t;
                    }
                }
            }

            Map<Integer,BufferedWriter> dnoFileWriters = new HashMap<Integer,BufferedWriter>();

            long gid;
            int dno;
            int symId = 0;
            int idx = -1;
            // Caches the classification field index once it is known, so later features skip
            // findField.
            int lin_idx = -1; //cut Feature Field index
            while (feature != null) {
                gid = feature.getOID();

                if(idx<0) idx = feature.getFields().findField("dno");
                // A null dno reads as 0, so that feature is skipped like any non-positive dno.
                dno = feature.getValue(idx) == null ? 0 : Integer.parseInt(feature.getValue(idx).toString());
                if (dno <= 0) {
                    feature = fcursor.nextFeature();
                    continue;
                }

                //处理空间剪切问题
                IGeometry poly = (IPolyline) feature.getShape();
                // Non-simple shapes are simplified before the relational and topological calls
                // below use them.
                ITopologicalOperator4 top = (ITopologicalOperator4) poly;
                if(top.isSimple()==false){
                    top.simplify();
                }
                // Lines wholly inside filterGeometry are kept as they are. Other lines are
                // replaced by their intersection with it, so only the part inside is exported.
                if(!((IRelationalOperator)filterGeometry).contains(poly)){
                    poly = top.intersect(filterGeometry, 2);
                }

                IGeometryCollection multipartShape = (IGeometryCollection) poly;

                StringBuilder builder = new StringBuilder(100);
                com.esri.arcgis.geometry.Polyline ply = (com.esri.arcgis.geometry.Polyline) poly;
                int geometryCount = multipartShape.getGeometryCount();
                // Parts are joined with '|' and points within a part with ';'. Each part's
                // trailing ';' and the final '|' are removed, so two parts give
                // "x1,y1;x2,y2|x3,y3;x4,y4".
                for (int g = 0; g < geometryCount; g++) {
                    Path path = (Path) ply.getGeometry(g);
                    int pointCount = path.getPointCount();
                    for (int p = 0; p < pointCount; p++) {
                        IPoint pt = path.getPoint(p);

                        builder.append(formatValue(pt.getX()));
                        builder.append(',');
                        builder.append(formatValue(pt.getY()));
                        builder.append(';');//点分隔符为';'
                    }
                    if (builder.length() > 0) builder.deleteCharAt(builder.length()-1);

                    builder.append('|');
                }
                if(builder.length()>0)builder.deleteCharAt(builder.length()-1);
                String linPath = builder.toString();

                if (linRendererType == 0) {
                    symId = linSymbolIds.get("simple");
                } else if (linRendererType == 1) {
                    Object ftVal = null;
                    String val = "";
                    // With several fields, the values are joined with ", " using "<Null>" for
                    // nulls, and the trailing ", " is cut, giving for example "3, <Null>". lin_idx
                    // stays -1 in that case, so this key is rebuilt for every feature; a single
                    // field's index is cached after the first feature.
                    if (lin_idx < 0) { //初始化
                        if(linField.contains(",")){
                            String[] fieldNames = linField.split(",");
                            for(String field : fieldNames){
                                int tidx = feature.getFields().findField(field);
                                ftVal = feature.getValue(tidx);
                                if(ftVal==null){
                                    val += "<Null>";
                                }else val += ftVal.toString();
                                val += ", ";
                            }
                            ftVal = val.substring(0, val.length()-2);
                        }else{
                            lin_idx = feature.getFields().findField(linField);
                            ftVal = feature.getValue(lin_idx);
                        }
                    } else {
                        ftVal = feature.getValue(lin_idx);
                    }
                    // A null value, or a value with no registered id, falls back to id 1.
                    if (ftVal != null) {
                        val = ftVal.toString();
                        if(linSymbolIds.containsKey(val)){
                            symId = linSymbolIds.get(val);
                        }else symId = 1;
                    } else {
                        symId = 1;
                    }
                } else if (linRendererType == 2) {
                    // The class-break field index is cached on first use, and each value is parsed
                    // from its text form into a Double.
                    if (lin_idx < 0){ //初始化
                        lin_idx = feature.getFields().findField(linField);
                    }
                    Double val = Double.parseDouble(feature.getValue(lin_idx).toString());
                    //如：(0,10],字符串编码为10
                    for (int i = 0; i < values.length; i++) {
                        Double max = values[i];

                        if (val <= max || i == values.length - 1) {
                            symId = linSymbolIds.get(max.toString());
                            break;
                        }
                    }
                }


                BufferedWriter tempWriter = null;
                if(dnoFileWriters.containsKey(dno)){
                    tempWriter = dnoFileWriters.get(dno);
                }else{
                    String linName = dnoNames.get(dno);
                    File linFile = new File(targetDir+File.separator+linName+".lin");
                    tempWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(linFile, true), "utf-8"));
                    dnoFileWriters.put(dno, tempWriter);
                }
                // Row format: OID, part-separated path and symbol id, separated by tabs and ending
                // with CRLF.
                tempWriter.append(gid + "\t" + linPath + "\t" + symId + "\r\n");

                // 指向下一条要素
                feature = fcursor.nextFeature();
            }

            // Per-dno writers are flushed and closed once the cursor is exhausted.
            for(BufferedWriter tmp : dnoFileWriters.values()){
                tmp.flush();
                tmp.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new EcityException(e.getMessage());
        }
    }
}
