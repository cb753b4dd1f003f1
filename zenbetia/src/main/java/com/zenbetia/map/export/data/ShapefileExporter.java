/*
 * Exports the layers of a map service as shapefiles clipped to a request geometry and packs them
 * into a zip file under a base directory. exportData drives each call: it names a task folder,
 * resolves layer visibility and definitions into the ExportLayer list, fills dbLayerNames and
 * netLayerNames, builds the filter geometry, calls exportLayers and then zips the folder.
 * exportLayers writes each ordinary feature layer through exportFilteredLayer, or
 * exportFeatureLayer for annotation, and hands the layers of each network to exportNetLayers. Both
 * name lists are instance state that exportData sets before exportLayers reads them.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.response.ExportDataResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IAnnotationFeature2;
import com.esri.arcgis.carto.IFDOGraphicsLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ITextElement;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.datasourcesfile.ShapefileWorkspaceFactory;
import com.esri.arcgis.geodatabase.Field;
import com.esri.arcgis.geodatabase.FieldChecker;
import com.esri.arcgis.geodatabase.Fields;
import com.esri.arcgis.geodatabase.GeometryDef;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFeatureWorkspace;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.IFieldChecker;
import com.esri.arcgis.geodatabase.IFieldEdit;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IFieldsEdit;
import com.esri.arcgis.geodatabase.IGeometryDefEdit;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.IWorkspaceEdit;
import com.esri.arcgis.geodatabase.IWorkspaceFactory;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriFeatureType;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.IRelationalOperator;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.geometry.ITopologicalOperator4;
import com.esri.arcgis.geometry.esriGeometryDimension;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 
 * @Description 将图层数据导出为shapefile并压缩为zip文件
 */
final class ShapefileExporter {
    
    /**
     * Supplies the default map, whose spatial reference sets the filter geometry, and the layers
     * that exportNetLayers looks up by id.
     */
    private MapServer mapServer;
    /**
     * Root for every task folder and zip file; checkInsideBaseDir rejects output paths that
     * resolve outside it.
     */
    private String baseDir;
    /**
     * Folder under baseDir that holds one subfolder per export task; set by the full constructor.
     */
    private String subDir = "";
    /**
     * Names of metadata entries of type 4 from the workspace, reloaded by each exportData call;
     * null until then.
     */
    private List<String> dbLayerNames = null;
    /**
     * Distinct network names found among the visible, non-group layers of the current call, in the
     * order first seen.
     */
    private List<String> netLayerNames = null;
    /**
     * Source of network metadata and of the database type; when null no metadata names are loaded.
     */
    private IWorkspace workspace = null;
    
    /**
     * Leaves mapServer, baseDir and workspace null and subDir empty; exportData reads mapServer
     * without checking for null.
     */
    public ShapefileExporter() {
    }
    
    /**
     * Keeps the map server, base directory and workspace, makes sure a folder named exportcad
     * exists under baseDir and points subDir at exportshp.
     */
    public ShapefileExporter(IWorkspace datasource, MapServer mapServer, String baseDir)
            throws EcityException {
        this.mapServer = mapServer;
        this.baseDir = baseDir;
        this.workspace = datasource;
        
        // The folder is created with any missing parents; if that fails, construction ends with a
        // RuntimeException.
        File dir = new File(this.baseDir + File.separator + "exportcad");
        
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Create exportcad Directory Fail!");
            }
        }
        
        // Task folders are made under baseDir/exportshp, not under the exportcad folder created
        // above.
        this.subDir = "exportshp";
    }
    
    // 出图对外接口.
    public final ExportDataResponse exportData(List<ExportLayer> layers,
                                               ExportDataOption option) {
        ExportDataResponse result = null;
        
        try {
            // Created before anything that can throw, so both catch blocks can record the error on
            // it; failures are reported through result.error and never thrown to the caller.
            result = new ExportDataResponse();
            // 没有传名字，用UUID作为名字
            if (null == option.taskname || option.taskname.equals("")) {
                // The generated name is written back into the caller's option object and also
                // names the zip file below.
                option.taskname = UUID.randomUUID().toString();
            }
            
            // 子目录
            String subdir = subDir + File.separator + option.taskname + "_"
                    + String.valueOf(System.nanoTime());
            // The folder name is taskname_nanoTime, for example baseDir/exportshp/road_123456789,
            // so repeated tasks with one name get separate folders.
            File dir = new File(this.baseDir + File.separator + subdir);
            // Runs before mkdirs, so a task name that climbs out of baseDir, such as ../../tmp,
            // throws IOException and ends in result.error without creating anything.
            checkInsideBaseDir(dir);
            
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new RuntimeException("Create exportSHP Directory Fail!");
                }
            }
            
            // This Geometry is only passed on to exportLayers for the network path; the spatial
            // filter uses the ArcObjects geometry built further down.
            int newGeometryType = EsriObjectUtil
                    .parseEsriGeometryType(option.geometryType);
            
            Geometry geometry = Geometry.getInstance(option.geometry,
                    newGeometryType, 0);
            
            // 根据option中的图层和图层定义设置ExportLayer
            ServerBaseUtil.parseLayers(option.layers, layers);
            // The layers list is handed to both parsers together with the option strings; the
            // loops below then read each entry's bVisible and isGroupLayer flags.
            ServerBaseUtil.parseLayerDefs(option.layerDefs, layers);
            
            // 获取网络字典
            dbLayerNames = loadDbLayerNames();
            // Reset on every call, so names from an earlier export do not carry over.
            netLayerNames = new ArrayList<String>();
            
            // Walks the list from the end; this loop treats an empty string from IsNetLayer as no
            // network and anything else as the layer's network name.
            for (int i = layers.size() - 1; i >= 0; i--) {
                ExportLayer elayer = layers.get(i);
                // 不可见的图层不导出
                if (!elayer.bVisible) {
                    continue;
                }
                
                // 组图层不导出
                if (elayer.isGroupLayer) {
                    continue;
                }
                
                String netName = ExportData.IsNetLayer(this.dbLayerNames,
                        elayer);
                if (!"".equals(netName)) {
                    // 添加网络名，防止重复添加
                    if (!this.netLayerNames.contains(netName)) {
                        this.netLayerNames.add(netName);
                    }
                }
                
            }
            // 构造空间过滤几何
            IGeometry filterGeometry;
            
            // The factory code of the default map's spatial reference, so the filter geometry is
            // built in the service's own coordinate system.
            int spatialReferenceValue = this.mapServer
                    .getMap(this.mapServer.getDefaultMapName())
                    .getSpatialReference().getFactoryCode();
            
            int newGeometryType2 = MapServerUtil
                    .parseEsriGeometryType(option.geometryType);
            
            // Every export below searches features against this geometry, and the shapefiles take
            // their spatial reference from it.
            filterGeometry = MapServerUtil.parseGeometry(option.geometry,
                    newGeometryType2, spatialReferenceValue);
            
            // The returned flag, whether any layer was listed, is not used here.
            exportLayers(layers, filterGeometry, geometry, this.baseDir
                    + File.separator + subdir);
            
            /* 压缩shp文件夹 */
            String zipfileName = option.taskname + "_"
                    + System.nanoTime() + ".zip";
            // The zip goes straight into baseDir, beside the exportshp folder, named like the task
            // folder but with its own nanoTime value.
            String zipfileFullPath = this.baseDir + File.separator
                    + zipfileName;
            // Same containment check as for the folder, since the task name appears again in the
            // zip name.
            checkInsideBaseDir(new File(zipfileFullPath));
            ZipOutputStream outStream = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(
                            zipfileFullPath)));
            
            // 编码是GBK
            outStream.setEncoding("gbk");
            outStream.setComment("Create By CityServer");
            
            // Entries start with an empty prefix so files land at the root of the archive; the
            // finally block closes the stream even if adding a file fails.
            try {
                addToZip(
                        new File(this.baseDir + File.separator + subdir),
                        outStream, "");
            } finally {
                outStream.close();
            }
            
            // Only the zip's name is returned, not its full path; href is built from that name
            // under map/output.
            result.filePath = zipfileName;
            
            // get the url
            StringBuilder sb = new StringBuilder();
            sb.append("map").append("/").append("output")
                    .append("/").append(zipfileName);
            
            result.href = sb.toString();
            
        } catch (EcityException e) {
            e.printStackTrace();
            // Both catch branches print the trace and copy the message into the response, so the
            // caller gets result with error set and no filePath.
            result.error = e.getMessage();
            
        } catch (Exception e) {
            e.printStackTrace();
            result.error = e.getMessage();
        }
        
        return result;
    }
    
    /**
     * 确认路径位于baseDir之内
     * 
     * @param target
     * @throws IOException
     */
    private void checkInsideBaseDir(File target) throws IOException {
        // Both paths are made canonical, resolving .. and symbolic links, before they are
        // compared.
        File base = new File(this.baseDir + File.separator).getCanonicalFile();
        File resolved = target.getCanonicalFile();
        // Path.startsWith compares whole name elements, so a sibling like baseDir2 is not treated
        // as inside baseDir; the base itself is rejected too, so a target must name something
        // below it.
        if (!resolved.toPath().startsWith(base.toPath())
                || resolved.equals(base)) {
            throw new IOException("Invalid task name");
        }
    }
    
    /**
     * 读取数据源中网络类型元数据的图层名
     * 
     * @return
     * @throws EcityException
     */
    private List<String> loadDbLayerNames() throws EcityException {
        // Without a workspace the returned list stays empty.
        List<String> netNameList = new ArrayList<String>();
        
        if (this.workspace == null) {
            // 没有datasource
            return netNameList;
        }
        
        // 拿到网络信息
        List<DbMetaInfo> listMeta = this.workspace
                .getMetaManager().getMetas().getListDbMetaInfo();
        
        for (int i = 0; i < listMeta.size(); i++) {
            DbMetaInfo dbmi = listMeta.get(i);
            
            // 类型4为网络
            if (dbmi.getType() == 4) {
                netNameList.add(dbmi.getLayername());
            }
            
        }
        
        return netNameList;
    }
    
    /**
     * 
     * @param dir
     * @param outStream
     * @param parentStr
     * @throws IOException
     */
    private void addToZip(File dir, ZipOutputStream outStream,
                          String parentStr) throws IOException {
        
        // One 1 KB buffer per call, used to copy the file's bytes into the current entry.
        final byte[] buf = new byte[1024];
        
        /* 如果是文件就直接压缩 */
        if (!dir.isDirectory()) {
            // A file reached with an empty prefix is named by its bare name; otherwise prefix and
            // name are joined with a backslash.
            String entryName = "";
            if (!"".equalsIgnoreCase(parentStr)) {
                entryName = parentStr + "\\" + dir.getName();
            } else {
                entryName = dir.getName();
            }
            
            // putNextEntry must come before the writes and closeEntry after them so the bytes
            // belong to this entry.
            ZipEntry zipEntry = new ZipEntry(entryName);
            outStream.putNextEntry(zipEntry);
            
            FileInputStream inStream = new FileInputStream(dir);
            BufferedInputStream bins = new BufferedInputStream(inStream);
            
            // The input stream is closed even when reading fails; closeEntry is then skipped and
            // the exception reaches exportData.
            try {
                int bytesRead;
                while ((bytesRead = bins.read(buf)) != -1) {
                    outStream.write(buf, 0, bytesRead);
                }
            } finally {
                bins.close();
            }
            outStream.closeEntry();
            
            return;
        }
        
        // 如果是文件夹则遍历
        File[] files = dir.listFiles();
        // Only names ending in one of six shapefile component extensions, compared in lower case,
        // are taken; other files are left out, and a subfolder is descended into only if its own
        // name also ends with one of them.
        for (File f : files) {
            
            String fileName = f.getName().toLowerCase();
            if (fileName.endsWith(".prj") || fileName.endsWith(".shx")
                    || fileName.endsWith(".shp") || fileName.endsWith(".dbf")
                    || fileName.endsWith(".sbn") || fileName.endsWith(".sbx")) {
                // An empty prefix is passed on unchanged, so from the top call every entry is a
                // bare file name even inside subfolders; a non-empty prefix grows by this folder's
                // name.
                if (parentStr.length() == 0) {
                    addToZip(f, outStream, "");
                } else {
                    addToZip(f, outStream, parentStr + "\\" + dir.getName());
                }
                
            }
        }
    }
    
    /**
     * @param layers
     * @param filterGeometry
     * @param geometry
     * @param dirPath
     * @return 是否有图层需要导出
     * @throws AutomationException
     * @throws IOException
     * @throws EcityException
     */
    private boolean exportLayers(List<ExportLayer> layers, IGeometry filterGeometry,
                                 Geometry geometry, String dirPath)
            throws AutomationException, IOException, EcityException {
        
        // True when at least one layer was passed in, not when any shapefile was written.
        boolean bExist = false;
        
        // Works on a copy so the removals below leave the caller's list unchanged.
        List<ExportLayer> layerList = new ArrayList<ExportLayer>();
        
        for (int i = 0; i < layers.size(); i++) {
            layerList.add(layers.get(i));
        }
        
        // The folder is made only when there are layers; exportData has normally created it
        // already.
        if (layerList.size() > 0) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new RuntimeException("Create exportshp Directory Fail!");
                }
            }
            
            bExist = true;
        }
        
        // 处理非网络的图层
        for (int i = layerList.size() - 1; i >= 0; i--) {
            // Walks from the end so remove(i) shifts only entries already visited.
            ExportLayer elayer = layerList.get(i);
            
            // 不可见的图层不导出
            if (!elayer.bVisible) {
                // Every non-network layer is removed in this loop, whether exported or skipped, so
                // afterwards the list holds only visible, non-group network layers.
                layerList.remove(i);
                continue;
            }
            
            // 组图层不导出
            if (elayer.isGroupLayer) {
                layerList.remove(i);
                continue;
            }
            
            // 网络图层留到后面处理
            String netName = ExportData.IsNetLayer(this.dbLayerNames, elayer);
            // Network layers stay in layerList for the grouping by network name below.
            if (!netName.isEmpty()) {
                continue;
            }
            
            ILayer pLayer = elayer.pLayer;
            String layerDef = elayer.layerDef;
            // Layer definition and expression are joined with and, each in brackets: a=1 and b=2
            // give (a=1) and (b=2); an empty definition leaves just the expression.
            if (elayer.Expression != null && elayer.Expression.length() > 0) {
                if (layerDef != null && layerDef.length() > 0) {
                    layerDef = String.format("(%s) and (%s)", layerDef,
                            elayer.Expression);
                } else {
                    layerDef = elayer.Expression;
                }
            }
            
            // Mosaic layers, non-feature layers and feature layers without a feature class produce
            // no output.
            if (pLayer instanceof MosaicLayer) {
                // no implement
            } else if (pLayer instanceof FeatureLayer) {
                IFeatureLayer pFeatureLayer = (IFeatureLayer) pLayer;
                if (null != pFeatureLayer.getFeatureClass()) {
                    // 是注记
                    if (pFeatureLayer instanceof IFDOGraphicsLayer) {
                        // Feature layers that are also IFDOGraphicsLayer take the annotation
                        // route, which writes polygon shapes.
                        exportFeatureLayer(pLayer, filterGeometry, layerDef, dirPath);
                    } else {// 过滤
                        // All other feature layers are clipped to the filter geometry.
                        exportFilteredLayer(elayer, filterGeometry, layerDef, dirPath);
                    }
                }
            } else {
                // no implement
            }
            
            // The layer is dropped whether or not a file was written.
            layerList.remove(i);
            
        }
        
        // 处理网络图层
        for (int i = 0; i < this.netLayerNames.size(); i++) {
            
            // Each network is exported once, with the node and line layers whose feature class
            // alias carries its name.
            String netName = this.netLayerNames.get(i);
            List<ExportLayer> nodeLayers = new ArrayList<ExportLayer>();
            List<ExportLayer> lineLayers = new ArrayList<ExportLayer>();
            
            for (int k = layerList.size() - 1; k >= 0; k--) {
                ExportLayer layer = layerList.get(k);
                // The cast expects every remaining entry to be a feature layer with a feature
                // class, since only network layers remain.
                IFeatureLayer featureLayer = (IFeatureLayer) layer.pLayer;
                String tableName = featureLayer.getFeatureClass().getAliasName();
                
                // Only point and polyline feature classes join a network; layers of other shape
                // types are ignored here.
                if (featureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPoint) {
                    
                    // For a network named water the point suffix is water_nod, or WATER_NOD when
                    // the workspace is Oracle.
                    String rName = netName + "_nod";
                    if (this.workspace.getDbType() == EnumDbType.EnumDbTypeOracle) {
                        rName = rName.toUpperCase();
                    }
                    
                    // lastIndexOf(...) >= 0 is a contains test, so the suffix may appear anywhere
                    // in the alias.
                    if (tableName.lastIndexOf(rName) >= 0) {
                        nodeLayers.add(layerList.get(k));
                    }
                    
                } else if (featureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolyline) {
                    
                    String rName = netName + "_lin";
                    if (this.workspace.getDbType() == EnumDbType.EnumDbTypeOracle) {
                        rName = rName.toUpperCase();
                    }
                    
                    if (tableName.lastIndexOf(rName) >= 0) {
                        lineLayers.add(layerList.get(k));
                    }
                }
                
            }
            
            // Called for every network name, even when neither list matched a layer.
            exportNetLayers(netName, nodeLayers, lineLayers, filterGeometry, geometry,
                    dirPath);
        }
        
        return bExist;
    }
    
    /**
     * 导出注记图层
     * 
     * @param layer
     * @param filter
     * @param layerDef
     * @param dirPath
     * @throws AutomationException
     * @throws IOException
     */
    private static boolean exportFeatureLayer(ILayer layer, IGeometry filter,
                                              String layerDef, String dirPath)
            throws AutomationException, IOException {
        
        // Annotation features keep their shapes whole; only the intersects search filters them,
        // with no clipping.
        IFeatureLayer pFeatureLayer = (IFeatureLayer) layer;
        IFeatureClass pFeatureClass = pFeatureLayer.getFeatureClass();
        
        // 空间过滤器
        ISpatialFilter spatialFilter = new SpatialFilter();
        // 属性过滤器
        if (layerDef != null && layerDef.length() > 0) {
            spatialFilter.setWhereClause(layerDef);
        }
        // Set geometry
        spatialFilter.setGeometryByRef(filter);
        // set spatial rel
        spatialFilter
                .setSpatialRel(com.esri.arcgis.geodatabase.esriSpatialRelEnum.esriSpatialRelIntersects);
        
        IFeatureCursor pFeatureCursor = null;
        IFeature pFeature = null;
        
        try {
            // The cursor recycles its feature object, so each feature is fully copied before
            // nextFeature is called.
            pFeatureCursor = pFeatureClass.search(spatialFilter, true);
            pFeature = pFeatureCursor.nextFeature();
        } catch (Exception e) {
            // A failed search or first fetch prints the trace and layer name and returns false
            // without creating a file.
            e.printStackTrace();
            System.out.println(pFeatureLayer.getName());
            return false;
        }
        
        // No matching feature means no shapefile is created for this layer.
        if (pFeature == null) {
            return false;
        }
        // 构造输出shapefile文件名称(空间参考与输入数据相同)
        String filename = layer.getName() + ".shp";
        
        // The output takes the filter geometry's spatial reference, not the source feature
        // class's.
        ISpatialReference srs = filter.getSpatialReference();
        
        IFields rlfield = pFeatureClass.getFields();
        
        // 创建工作空间
        IWorkspaceFactory workspaceFactory = new ShapefileWorkspaceFactory();
        // The shapefile workspace is the task folder itself; each shapefile becomes one feature
        // class in it.
        IFeatureWorkspace ws = (IFeatureWorkspace) workspaceFactory
                .openFromFile(dirPath, 0);
        
        // 创建输出featureclass，几何类型为面
        IFeatureClass outfc = createShapefileClass(filename, rlfield, srs,
                esriGeometryType.esriGeometryPolygon, ws);
        // Output fields are read back after creation so names are matched against the fields the
        // shapefile actually holds.
        IFields outFields = outfc.getFields();
        
        // Starts an edit session with undo enabled and one edit operation; both are closed only
        // after the last feature is stored.
        IWorkspaceEdit workspaceEdit = (IWorkspaceEdit) ws;
        // to edit
        workspaceEdit.startEditing(true);
        workspaceEdit.startEditOperation();
        
        try {
        while (pFeature != null) {
            // 创建一个要素
            IFeature feature = outfc.createFeature();
            
            IAnnotationFeature2 anno = (IAnnotationFeature2) pFeature;
            
            ITextElement txtEle = (ITextElement) anno.getAnnotation();
            txtEle.getText();
            
            // The source shape is copied, so the new feature does not share geometry with the
            // cursor's recycled feature.
            feature.setShapeByRef(pFeature.getShapeCopy());
            
            for (int idx = 0; idx < rlfield.getFieldCount(); idx++) {
                IField field = rlfield.getField(idx);
                if (field.getType() != esriFieldType.esriFieldTypeGeometry
                        && field.getType() != esriFieldType.esriFieldTypeOID) {
                    // Geometry and object id fields are skipped; a value is written only when
                    // findField returns an index above 0, so a miss (-1) and position 0 are both
                    // passed over.
                    Object value = pFeature.getValue(idx);
                    int idx2 = outFields.findField(field.getName());
                    if (idx2 > 0) {
                        feature.setValue(idx2, value);
                    }
                }
            }
            feature.store();
            pFeature = pFeatureCursor.nextFeature();// 返回所选择的要素集合里面的下一个要素，如果没则返回null
        }
        // Reached only when every feature was stored; the session is then saved.
        workspaceEdit.stopEditOperation();
        workspaceEdit.stopEditing(true);
        } finally {
            // Still editing here means an exception left the loop early; the operation is aborted
            // and the session stopped without saving.
            if (workspaceEdit.isBeingEdited()) {
                workspaceEdit.abortEditOperation();
                workspaceEdit.stopEditing(false);
            }
            // Released on both the normal and the failing path once editing has started.
            Cleaner.release(pFeatureCursor);
        }
        
        return true;
    }
    
    /**
     * 
     * @param expLayer
     * @param filter
     * @param layerDef
     * @param dirPath
     * @return
     * @throws AutomationException
     * @throws IOException
     */
    private static boolean exportFilteredLayer(ExportLayer expLayer,
                                               IGeometry filter, String layerDef,
                                               String dirPath)
            throws AutomationException, IOException {
        
        IFeatureLayer pFeatureLayer = (IFeatureLayer) expLayer.pLayer;
        IFeatureClass pFeatureClass = pFeatureLayer.getFeatureClass();
        
        // 空间过滤器
        ISpatialFilter spatialFilter = new SpatialFilter();
        // 属性过滤器
        if (layerDef != null && layerDef.length() > 0) {
            spatialFilter.setWhereClause(layerDef);
        }
        // Set geometry
        spatialFilter.setGeometryByRef(filter);
        // set spatial rel
        spatialFilter
                .setSpatialRel(com.esri.arcgis.geodatabase.esriSpatialRelEnum.esriSpatialRelIntersects);
        
        IFeatureCursor pFeatureCursor = null;
        IFeature pFeature = null;
        
        try {
            pFeatureCursor = pFeatureClass.search(spatialFilter, true);
            pFeature = pFeatureCursor.nextFeature();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(pFeatureLayer.getName());
            return false;
        }
        
        if (pFeature == null) {
            return false;
        }
        // 构造输出shapefile文件名称(空间参考与输入数据相同)
        IFields rlfield;
        // Named after the ExportLayer, not the map layer as on the annotation route.
        String filename = expLayer.name + ".shp";
        
        // 检测是否存在文件
        File f = new File(dirPath + File.separator + filename);
        // If the name is taken, the layer id is appended: with roads.shp present and layerId 3 the
        // file becomes roads_3.shp.
        if (f.exists()) {
            filename = String.format("%s_%d.shp", expLayer.name,
                    expLayer.layerId);
        }
        
        // 输出文件几何类型
        int gt = pFeatureClass.getShapeType();
        // Geometry type comes from the source class and the spatial reference from the filter.
        ISpatialReference srs = filter.getSpatialReference();
        
        rlfield = pFeatureClass.getFields();
        
        // 创建工作空间
        IWorkspaceFactory workspaceFactory = new ShapefileWorkspaceFactory();
        IFeatureWorkspace ws = (IFeatureWorkspace) workspaceFactory
                .openFromFile(dirPath, 0);
        
        // 创建输出featureclass
        IFeatureClass outfc = createShapefileClass(filename, rlfield, srs, gt,
                ws);
        // 获得输出featureclass字段
        IFields fields = outfc.getFields();
        
        IWorkspaceEdit workspaceEdit = (IWorkspaceEdit) ws;
        // to edit
        workspaceEdit.startEditing(true);
        workspaceEdit.startEditOperation();
        ITopologicalOperator4 topoOpt4;
        IRelationalOperator rlOpt;
        IPolyline gopLine;
        IGeometry geoInter = null;
        
        try {
        while (pFeature != null) {
            // Cleared each time so a feature whose type fails does not reuse the previous shape.
            geoInter = null;
            
            try {
                // Points are copied whole; the search has already matched them against the filter.
                if (gt == esriGeometryType.esriGeometryPoint) {// 点
                    geoInter = pFeature.getShapeCopy();
                } else if (gt == esriGeometryType.esriGeometryPolyline) {// 弧段
                    
                    gopLine = (IPolyline) pFeature.getShape();
                    topoOpt4 = (ITopologicalOperator4) gopLine;
                    // The line is simplified before the topological calls, which expect simple
                    // geometry.
                    if (!topoOpt4.isSimple()) {
                        topoOpt4.simplify();
                    }
                    
                    // A line lying wholly inside the filter is kept as is; otherwise only its part
                    // inside the filter, as a one-dimensional result, is kept.
                    rlOpt = (IRelationalOperator) filter;
                    if (!rlOpt.contains(gopLine)) {
                        geoInter = topoOpt4.intersect(filter,
                                esriGeometryDimension.esriGeometry1Dimension);
                    } else {
                        geoInter = gopLine;
                    }
                    
                } else if (gt == esriGeometryType.esriGeometryPolygon) {// polygon
                    
                    // Polygons are always intersected with the filter, keeping the two-dimensional
                    // overlap.
                    topoOpt4 = (ITopologicalOperator4) pFeature.getShape();
                    geoInter = topoOpt4.intersect(filter,
                            esriGeometryDimension.esriGeometry2Dimension);
                    
                } else {
                    // Any other geometry type throws here; the catch prints it, geoInter stays
                    // null and the feature is skipped.
                    throw new EcityException("Unknown Geometry");
                }
            } catch (EcityException ew) {
                ew.printStackTrace();
            }
            
            // Only features with a resulting shape are stored.
            if (null != geoInter) {
                // 创建一个要素
                IFeature feature = outfc.createFeature();
                feature.setShapeByRef(geoInter);
                for (int idx = 0; idx < rlfield.getFieldCount(); idx++) {
                    IField field = rlfield.getField(idx);
                    if (field.getType() != esriFieldType.esriFieldTypeGeometry) {
                        // The source object id goes into the output ogid field, so object 42 is
                        // written as ogid 42.
                        if (field.getType() == esriFieldType.esriFieldTypeOID) {
                            Object value = pFeature.getValue(idx);
                            String ogid = "ogid";
                            int ogidIdx = fields.findField(ogid);
                            if (ogidIdx > 0) {
                                feature.setValue(ogidIdx, value);
                            }
                        } else {
                            String name = field.getName();
                            // A source field named ogid is skipped, so it cannot overwrite the
                            // object id stored above.
                            if (!name.equalsIgnoreCase("ogid")) {
                                Object value = pFeature.getValue(idx);
                                int idx2 = fields.findField(name);
                                if (idx2 > 0) {
                                    feature.setValue(idx2, value);
                                }
                            }
                        }
                        
                    }
                }
                feature.store();
            }
            pFeature = pFeatureCursor.nextFeature();// 返回所选择的要素集合里面的下一个要素，如果没则返回null
        }
        
        workspaceEdit.stopEditOperation();
        workspaceEdit.stopEditing(true);
        } finally {
            if (workspaceEdit.isBeingEdited()) {
                workspaceEdit.abortEditOperation();
                workspaceEdit.stopEditing(false);
            }
            Cleaner.release(pFeatureCursor);
        }
        
        return true;
    }
    
    /**
     * 
     * @param filename
     * @param rlfield
     * @param spatialRef
     * @param gemetryType
     * @param ws
     * @return
     * @throws AutomationException
     * @throws IOException
     */
    public static IFeatureClass createShapefileClass(String filename,
                                                     IFields rlfield,
                                                     ISpatialReference spatialRef,
                                                     int gemetryType,
                                                     IFeatureWorkspace ws)
            throws AutomationException, IOException {
        // Builds the field list in order: the Shape field first, then the source's non-geometry
        // fields, then ogid if the source has none.
        Fields fieldsNew = new Fields();
        IFieldsEdit fieldsEdit = (IFieldsEdit) fieldsNew;
        
        IField shapeField = new Field();
        IFieldEdit shapeFieldEdit = (IFieldEdit) shapeField;
        shapeFieldEdit.setName("Shape");
        shapeFieldEdit.setType(esriFieldType.esriFieldTypeGeometry);
        
        GeometryDef geoDef = new GeometryDef();
        IGeometryDefEdit geoDefEdit = (IGeometryDefEdit) geoDef;
        // Geometry type and spatial reference come from the caller; exportFeatureLayer passes
        // polygon, exportFilteredLayer the source type.
        geoDefEdit.setGeometryType(gemetryType);
        geoDefEdit.setSpatialReferenceByRef(spatialRef);
        
        shapeFieldEdit.setGeometryDefByRef(geoDef);
        fieldsEdit.addField(shapeField);
        
        boolean hasOgid = false;
        for (int idx = 0; idx < rlfield.getFieldCount(); idx++) {
            IField field = rlfield.getField(idx);
            // Source geometry fields are left out because the Shape field above replaces them; the
            // object id field is copied.
            if (field.getType() != esriFieldType.esriFieldTypeGeometry) {
                fieldsEdit.addField(field);
            }
            
            // The ogid check ignores case and looks at every field, including geometry ones.
            if (field.getName().equalsIgnoreCase("ogid")) {
                hasOgid = true;
            }
        }
        // An integer ogid field is added so exportFilteredLayer has a place to store each source
        // object id.
        if (!hasOgid) {
            IField field = new Field();
            IFieldEdit fieldEdit = (IFieldEdit) field;
            fieldEdit.setName("ogid");
            fieldEdit.setType(esriFieldType.esriFieldTypeInteger);
            fieldsEdit.addField(field);
        }
        
        // 字段检查器
        IFieldChecker fieldChecker = new FieldChecker();
        // The checker validates the fields against the shapefile workspace; its fixed-field and
        // error outputs are passed null here.
        fieldChecker
                .setValidateWorkspaceByRef((com.esri.arcgis.geodatabase.IWorkspace) ws);
        fieldChecker.validate(fieldsNew, null, null);
        
        // 创建要素类
        return ws.createFeatureClass(filename,
                fieldsNew, null, null,
                esriFeatureType.esriFTSimple, "Shape", null);
    }
    
    /**
     * Builds paired lists of definitions and feature layers for a network's node and line layers,
     * then hands them with the filter geometry to NetworkShapefileExporter, which writes into
     * dirPath.
     */
    private void exportNetLayers(String netName, List<ExportLayer> nodeLayers,
                                 List<ExportLayer> lineLayers,
                                 IGeometry filterBox, Geometry geometryFilter,
                                 String dirPath) throws AutomationException,
            IOException, EcityException {
        
        // 过滤点
        List<String> nodeLayerDefs = new ArrayList<String>();
        List<ILayer> nodeFilterLayers = new ArrayList<ILayer>();
        // Each node layer's definition is combined with its expression as for ordinary layers;
        // list positions pair each definition with its layer.
        for (ExportLayer elayer : nodeLayers) {
            String layerDef = elayer.layerDef;
            if (elayer.Expression != null && elayer.Expression.length() > 0) {
                if (layerDef != null && layerDef.length() > 0) {
                    layerDef = String.format("(%s) and (%s)", layerDef,
                            elayer.Expression);
                } else {
                    layerDef = elayer.Expression;
                }
            }
            nodeLayerDefs.add(layerDef);
            
            // The layer is fetched again from the map server by layerId instead of using
            // elayer.pLayer.
            ILayer pLayer = this.mapServer.getLayer(
                    this.mapServer.getDefaultMapName(), elayer.layerId);
            if (pLayer instanceof FeatureLayer) {
                nodeFilterLayers.add(pLayer);
            } else {
                // A single node layer that is not a FeatureLayer stops the whole network from
                // being exported, with no message.
                return;
            }
            
        }
        
        // 过滤线
        List<String> lineLayerDefs = new ArrayList<String>();
        List<ILayer> lineFilterLayers = new ArrayList<ILayer>();
        for (ExportLayer elayer : lineLayers) {
            String layerDef = elayer.layerDef;
            if (elayer.Expression != null && elayer.Expression.length() > 0) {
                if (layerDef != null && layerDef.length() > 0) {
                    layerDef = String.format("(%s) and (%s)", layerDef,
                            elayer.Expression);
                } else {
                    layerDef = elayer.Expression;
                }
            }
            lineLayerDefs.add(layerDef);
            
            ILayer pLayer = this.mapServer.getLayer(
                    this.mapServer.getDefaultMapName(), elayer.layerId);
            if (pLayer instanceof FeatureLayer) {
                lineFilterLayers.add(pLayer);
            } else {
                // The same rule holds for line layers.
                return;
            }
        }
        
        // Takes the network name, both layer and definition lists, the filter geometry and the
        // workspace.
        NetworkShapefileExporter networkShapefileExporter = new NetworkShapefileExporter(
                netName, nodeFilterLayers, lineFilterLayers, filterBox,
                nodeLayerDefs, lineLayerDefs, this.workspace);
        // The network files go into the same task folder as the other shapefiles, so addToZip
        // picks up those with shapefile extensions.
        networkShapefileExporter.createFile(dirPath);
        
    }
    
}
