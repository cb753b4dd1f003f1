/*
 * Builds a downloadable zip of map data for one export request. Shapefile requests go to
 * ShapefileExporter and symbol-database requests go to CadExportWriter. Other requests get a
 * unique task folder under output/exportcad. The code finds which network names the visible layers
 * belong to, writes per-layer files and a Layer.ly list, and runs an external converter to make a
 * .dwg. NetSqliteExporter writes a .db, and the image, dwg and db files at the folder's top level
 * are zipped into output. Init must run before export. export stores the option and matched
 * network names in fields that writeLayerFiles, exportFeatureLayers and writeCadLayers read later.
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
import com.esri.arcgis.carto.IFDOGraphicsLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureLayerProxy;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ExportData {

	/**
	 * Source of layers by id, of the default map name and of the spatial reference code used for
	 * CAD output.
	 */
	private MapServer mapServer;
	/**
	 * Set by Init to basePath/output; task folders sit below it and zip files sit directly in it.
	 */
	private String outputPath;
	
	/**
	 * Absolute path of the converter executable, resolved once in Init.
	 */
	private String cadConvertExe = "";
	/**
	 * Kept relative to outputPath, so task folder paths built from it also stay relative; assigned
	 * only after the folder is known to exist.
	 */
	private String exportCadDir = "";
	
	/**
	 * Refreshed on every export from workspace metadata and reused by writeLayerFiles.
	 */
	private List<String> netLayerNames = null;
	/**
	 * Network names that at least one visible, non-group layer belongs to, with no duplicates; it
	 * drives the second phase of writeLayerFiles.
	 */
	private List<String> matchedNetLayerNames = null;
	private IWorkspace workspace = null;
	/**
	 * Set at the start of export; the private helpers read its flags instead of taking them as
	 * parameters.
	 */
	private ExportDataOption exportOption = null;
	
	/**
	 * Leaves every field unset, so Init has to be called before export.
	 */
	public ExportData() {
		
	}
	
	/**
	 * Stores the collaborators, resolves the converter path and makes sure output/exportcad
	 * exists; a folder that cannot be created raises an unchecked exception rather than
	 * EcityException.
	 */
	public void Init(IWorkspace workspace, MapServer mapServer, String basePath) throws EcityException {
		
		this.mapServer = mapServer;
		this.outputPath = basePath + File.separator + "output";
		this.workspace = workspace;
		
		// The setting zenbetia.processPath (the service item's processPath) names the converter;
		// without it the converter lives in the "bin" folder next to WEB-INF.
		this.cadConvertExe = System.getProperty("zenbetia.processPath");
		if (this.cadConvertExe == null)
		try{
			// Example: a location of "/c:/app/web-inf/lib/x.jar" becomes
			// "\c:\app\web-inf\lib\x.jar" here, is cut to "c:\app\" below, and gives
			// "c:\app\bin\CADConvert.exe" on Windows.
			String codeSrc = ExportData.class.getProtectionDomain().getCodeSource().getLocation().getFile().toLowerCase().replace("/", "\\");

			// A location without "web-inf" makes indexOf return -1, and substring then throws,
			// which sends control to the fixed fallback path in the catch block.
			if (codeSrc.startsWith("/") || codeSrc.startsWith("\\"))
				codeSrc = codeSrc.substring(1, codeSrc.indexOf("web-inf"));
			else
				codeSrc = codeSrc.substring(0, codeSrc.indexOf("web-inf"));
			this.cadConvertExe = codeSrc + "bin" + File.separator + "CADConvert.exe";
		}
		catch(Exception ex){
			ex.printStackTrace();
			this.cadConvertExe = "E:\\CityServer\\ServiceEngine\\bin\\CADConvert.exe";
		}

		String strPath = this.outputPath + File.separator + "exportcad";
		File dir = new File(strPath);
    	
    	// An existing folder is reused as it is.
    	if (dir.exists() == false) {
    		if (dir.mkdirs() == false) {
    			throw new RuntimeException("Create exportcad Directory Fail!"); 
    		}
        }

    	this.exportCadDir = "exportcad";
	}
	
	/**
	 * Same as the no-arg constructor followed by Init.
	 */
	public ExportData(IWorkspace workspace, MapServer mapServer, String basePath) throws EcityException {
		Init(workspace, mapServer, basePath);
	}
	
	/**
	 * Errors from every step are caught and reported in the response's error field, with filePath
	 * and href left unset; the shp and symbol-database branches return whatever their own
	 * exporters return.
	 */
	public ExportDataResponse export(List<ExportLayer> layers, ExportDataOption exportOption) {
		System.out.println("进入导出数据");
		ExportDataResponse ret = null;
		
		try {
			String exportDate = "";
			
			ret = new ExportDataResponse();
			this.exportOption = exportOption;
			
			// The format is compared case-insensitively, and "shp" is routed before the workspace
			// null check, so shapefile export does not require a workspace here.
			String exportFormat = exportOption.format;
			if (exportFormat.equalsIgnoreCase("shp")) {
				ShapefileExporter ex = new ShapefileExporter(this.workspace, this.mapServer, this.outputPath);
				return ex.exportData(layers, exportOption);
			} 

			if (this.workspace == null) {
				throw new EcityException("Workspace is null!");
			}
			
			// returnSymDb takes precedence over every other flag.
			if (exportOption.returnSymDb) {
				CadExportWriter ex = new CadExportWriter(this.workspace, this.outputPath);
				return ex.export(layers, exportOption);
			}
			
			if (!exportOption.returnTemplateOnly) {
				if ((exportOption.taskname == null) || exportOption.taskname.equals("")) {
					throw new EcityException("taskname is null!");
				}
			}
			
			// The nanoTime suffix keeps folders of repeated exports with the same taskname apart,
			// e.g. "exportcad\pipes_123456789".
			exportDate = this.exportCadDir + File.separator + exportOption.taskname + "_" + System.nanoTime();
			
			File xFile = new File(this.outputPath + File.separator + exportDate);
			
			// Canonical paths stop a taskname from escaping its folders: "..\x" makes the task
			// folder resolve to output\x_..., which is not inside output\exportcad, so the request
			// is rejected before anything is created.
			if (!isInsideFolder(new File(this.outputPath + File.separator + this.exportCadDir), xFile)
					|| !isInsideFolder(xFile, new File(xFile, exportOption.taskname + ".db"))
					|| !isInsideFolder(xFile, new File(xFile, exportOption.taskname + ".dwg"))
					|| !isInsideFolder(new File(this.outputPath), new File(this.outputPath + File.separator + exportOption.taskname + "_0.zip"))) {
				throw new EcityException("Invalid taskname!");
			}
			
	    	if (xFile.exists() == false) {
	    		if (xFile.mkdirs() == false) {
	    			throw new RuntimeException("Create exportcad Directory Fail!"); 
	    		}
	        }

			// Zero is the spatial reference code given to the Geometry below; only the CAD branch
			// later replaces it with the map's code.
			int nSR = 0;
			Geometry geometry = null;
			
			// In template-only mode there is no clip geometry, and geometry stays null for
			// NetSqliteExporter.
			if (!exportOption.returnTemplateOnly){
				int geomType = EsriObjectUtil.parseEsriGeometryType(exportOption.geometryType);
				geometry = Geometry.getInstance(exportOption.geometry, geomType, nSR);
			}
			
			// These calls run before the scan below, so it sees bVisible, isGroupLayer and pLayer
			// as these calls leave them.
			ServerBaseUtil.parseLayers(exportOption.layers, layers);
			ServerBaseUtil.parseLayerDefs(exportOption.layerDefs, layers);
			netLayerNames = this.loadNetLayerNames();
			
			this.matchedNetLayerNames = new ArrayList<String>();
			// The reverse walk means the network of the last listed layer comes first in
			// matchedNetLayerNames.
			for(int i = layers.size() - 1; i >= 0; i--){
				ExportLayer pExportLayer = layers.get(i);
				
				if (!pExportLayer.bVisible || pExportLayer.isGroupLayer)
	                continue;
	            
	            String netName = IsNetLayer(netLayerNames, pExportLayer);
	            if (!"".equals(netName)) {
	            	if (!this.matchedNetLayerNames.contains(netName)) {
	            		this.matchedNetLayerNames.add(netName);
	            	}
	            }
			}
			
			if (exportOption.returnCadData) 
			{
				// The CAD filter is an ESRI geometry in the default map's spatial reference, while
				// netfilter keeps the Geometry built with code 0.
				nSR = mapServer.getMap(mapServer.getDefaultMapName()).getSpatialReference().getFactoryCode();
				int nGeomType = MapServerUtil.parseEsriGeometryType(exportOption.geometryType);
				runCadConvert(layers, MapServerUtil.parseGeometry(exportOption.geometry, nGeomType, nSR),
						geometry, exportDate, exportOption.taskname, exportOption.returnTemplateOnly);
			}
			
			if (exportOption.returnDbData || exportOption.returnTemplateOnly) 
			{
				// The database is written inside the task folder, so the zip step picks it up
				// together with the dwg.
				String sqlitePath = this.outputPath + File.separator + exportDate + File.separator + exportOption.taskname + ".db";
				
				NetSqliteExporter db = new NetSqliteExporter(this.workspace, sqlitePath, this.matchedNetLayerNames, geometry);
				
				db.export(exportOption.taskname, exportOption.returnTemplateOnly);
			}
			
			// A second nanoTime is taken here, so the zip name's suffix differs from the folder's,
			// though both start with the taskname checked above.
			String zipFileName = exportOption.taskname + "_" +System.nanoTime() + ".zip";
			
        	//压缩文件名
        	String outFileName = this.outputPath + File.separator + zipFileName;
        	ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFileName)));
        	try {
        	// Entry names are written in GBK, and the archive comment lists the two kinds of
        	// payload.
        	out.setEncoding("gbk");
        	out.setComment("dwg,db");
        	
	        // An empty root path puts every entry at the top of the archive; only matching files
	        // directly in the task folder are added, so Layer.ly and the per-layer files are left
	        // out.
	        this.zipFile(new File(this.outputPath + File.separator + exportDate), out, "");
        	} finally {
	        out.close(); 
        	}
	        
			// filePath is the bare zip name, and href is the same file under the "map/output/" web
			// path.
			ret.filePath = zipFileName;
        	ret.href = "map/output/" + zipFileName;
		} 
		catch (EcityException ex) {			
			ex.printStackTrace();
			ret.error = ex.getMessage();
		} 
		catch (Exception ex) 
		{			
			// Both catch blocks behave the same: they print the trace and pass the message to the
			// caller.
			ex.printStackTrace();
			ret.error = ex.getMessage();
		}
        
		return ret;
	}
	
	/**
	 * Appending the separator makes a sibling such as "exportcad2" fail against base "exportcad",
	 * and makes the base folder itself count as outside.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Names come back in metadata order, and duplicates in the metadata are kept.
	 */
	private List<String> loadNetLayerNames() throws EcityException{
		List<String> layerNames = new ArrayList<String>();

		List<?> listInfos = this.workspace.getMetaManager().getMetas().getListDbMetaInfo();
		
		for(int i = 0; i < listInfos.size(); i++){
			DbMetaInfo dbMeta = (DbMetaInfo)listInfos.get(i);
			// meta type 4 marks a network
			if(dbMeta.getType() == 4)
				layerNames.add(dbMeta.getLayername());
		}
		
		return layerNames;
	}
	
	/**
	 * Returns the first name in netLayerNames whose suffixed form matches the layer's lower-cased
	 * alias, or "" for missing, non-feature, annotation or polygon layers and for no match.
	 * Example: net "GAS" and point alias "Gas_Nod" give "gas_nod", which matches by suffix, so
	 * "GAS" is returned in its original case.
	 */
	public static String IsNetLayer(List<String> netLayerNames, ExportLayer pExportLayer) throws AutomationException, IOException, EcityException {
        ILayer pLayer = pExportLayer.pLayer;
        
        if (pLayer == null || !(pLayer instanceof FeatureLayer)) {
        	return "";
        }

        IFeatureLayer featurelayer = new IFeatureLayerProxy(pLayer);
        
        if (featurelayer instanceof IFDOGraphicsLayer) {
        	return "";
        }
        
        // polygon layers are never part of a network
        if (featurelayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolygon){
        	return "";
        }
        
        // Matching is done in lower case, while the returned name keeps the case stored in
        // metadata.
        String featureName = featurelayer.getFeatureClass().getAliasName().toLowerCase();
        for (int i = 0; i < netLayerNames.size(); i++) {
        	String netName = netLayerNames.get(i);
        	
        	String strEndsWith = netName;
        	
            // Shape types other than point, polyline and line get no suffix, so the bare network
            // name is matched.
            if (featurelayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPoint) {
            	strEndsWith += "_nod";
            }
            else if (featurelayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolyline) {
            	strEndsWith += "_lin";
            }
            else if (featurelayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryLine) {
            	strEndsWith += "_lin";
            }
            
            strEndsWith = strEndsWith.toLowerCase();
            if (featureName.endsWith(strEndsWith)){
                return netName;
            }
            
            // A contains-match accepts "gas_lin_2" but rejects "gas_lin_old" and "gas_lin_del".
            if (featureName.contains(strEndsWith)) {
            	// 管线图层要过滤新旧数据
            	if (!featureName.contains(strEndsWith + "_del") && !featureName.contains(strEndsWith + "_old")) {
            		return netName;
            	}
            }
        }

        return "";
    }
	
	/**
	 * Exports one network from its point and line layers. For each layer, the filter is
	 * "(layerDef) and (Expression)" when both are set, e.g. "(A=1) and (B=2)", otherwise whichever
	 * is set. The SQL and layer lists stay index-aligned. Any id that does not resolve to a
	 * FeatureLayer in the default map makes the method return without exporting this network.
	 */
	private void exportFeatureLayers(BufferedWriter sw,
			String netName,
			List<ExportLayer> pointLayers, 
			List<ExportLayer> lineLayers, 
			IGeometry filter, 
			Geometry netfilter,
			String destPath, 
			boolean projection) throws AutomationException, IOException, EcityException 
	{
		ExportLayer pExportLayer;
        String strLayerDef = "";
		
        List<String> lstPointSQL = new ArrayList<String>();
		List<ILayer> lstPointLayer = new ArrayList<ILayer>();
		for(int i = 0; i < pointLayers.size(); i++)
		{
			pExportLayer = pointLayers.get(i);
			
			strLayerDef = pExportLayer.layerDef;
            if (pExportLayer.Expression != null && pExportLayer.Expression.length() > 0) 
            {
                if (strLayerDef != null && strLayerDef.length() > 0)
                    strLayerDef = String.format("(%s) and (%s)", strLayerDef, pExportLayer.Expression);
                else
                	strLayerDef = pExportLayer.Expression;
            }

            lstPointSQL.add(strLayerDef);

            ILayer layer = this.mapServer.getLayer(mapServer.getDefaultMapName(), pExportLayer.layerId);
            if(!(layer instanceof FeatureLayer))
            	return;

            lstPointLayer.add(layer);
		}
		
		List<String> lstLineSQL = new ArrayList<String>();
		List<ILayer> lstLineLayer = new ArrayList<ILayer>();
		for(int i = 0; i < lineLayers.size(); i++){
			pExportLayer = lineLayers.get(i);
			
			strLayerDef = pExportLayer.layerDef;
            if (pExportLayer.Expression != null && pExportLayer.Expression.length() > 0) {
                if (strLayerDef != null && strLayerDef.length() > 0)
                	strLayerDef = String.format("(%s) and (%s)", strLayerDef, pExportLayer.Expression);
                else
                	strLayerDef = pExportLayer.Expression;
            }

            lstLineSQL.add(strLayerDef);
            
            ILayer layer = this.mapServer.getLayer(mapServer.getDefaultMapName(), pExportLayer.layerId);
            if(!(layer instanceof FeatureLayer))
            	return;
            
            lstLineLayer.add(layer);
		}
		
		NetExporter netExporter = new NetExporter(sw, netName, lstPointLayer, lstLineLayer, netfilter, lstPointSQL, lstLineSQL, this.workspace);
        // Without database output only annotations are written for the network; full network
        // export happens only when returnDbData is set.
        if (!this.exportOption.returnDbData) {
        	netExporter.exportAnnoList(destPath, filter);
        	return;
        }

        netExporter.exportNetwork(destPath, projection);
	}
	
	/**
	 * Writes the per-layer files into destPath and lists them line by line in Layer.ly. It returns
	 * true only when the input list is non-empty. Non-network layers are written in a first pass.
	 * Layers that belong to a matched network are then grouped per network name in a second pass.
	 */
	private boolean writeLayerFiles(List<ExportLayer> layers, 
			IGeometry filter, 
			Geometry netfilter,
			String destPath, 
			boolean projection) throws AutomationException, IOException, EcityException
	{
		boolean ret = false;
		 
		BufferedWriter sw = null;

		// A copy, so the removals below leave the caller's list untouched.
		List<ExportLayer> exportLayers = new ArrayList<ExportLayer>();
        ExportLayer pExportLayer;
		for(int i = 0; i < layers.size(); i++)
        {
            pExportLayer = layers.get(i);
            exportLayers.add(pExportLayer);
        }

        if (exportLayers.size() > 0) 
        {
        	ret = true;
        	
        	File xFile = new File(destPath);
        	
        	if (xFile.exists() == false) {
        		if (xFile.mkdirs() == false) {
        			throw new RuntimeException("Create exportcad Directory Fail!"); 
        		}
            }

        	File xFile_layer = new File(destPath + "\\" + "Layer.ly");
        	
        	if (xFile_layer.exists() == false) {
        		if (xFile_layer.createNewFile() == false) {
        			throw new RuntimeException("Create layer File Fail!"); 
        		}
            }
        	
        	// Opened in append mode as UTF-8, so names from earlier writes to the same Layer.ly
        	// are kept.
        	sw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xFile_layer, true), "utf-8"));
        }

        try {
        // Walking backwards lets remove(i) run without shifting entries that are still to be
        // visited; after this loop only network layers remain.
        for(int i = exportLayers.size() - 1; i >= 0; i--)
        {
            pExportLayer = exportLayers.get(i);

            if (!pExportLayer.bVisible || pExportLayer.isGroupLayer)
            {
                exportLayers.remove(i);
                continue;
            }

            //判断网络图层
            String netName = IsNetLayer(this.netLayerNames, pExportLayer);
            if ("".equals(netName))
            {
            	ILayer pLayer = null;
            	IFeatureLayer pFeatureLayer = null;
            	
            	// runCadConvert passes the template-only flag as projection, so in template mode
            	// non-network layers are dropped without any files.
            	if (!projection){
	            	 String strLayerDef = pExportLayer.layerDef;
	                 System.out.println("过滤条件："+pExportLayer.layerId+pExportLayer.Expression);
	            	 if (pExportLayer.Expression != null && pExportLayer.Expression.length() > 0) {
	                     if (strLayerDef != null && strLayerDef.length() > 0)
	                         strLayerDef = String.format("(%s) and (%s)", strLayerDef, pExportLayer.Expression);
	                     else
	                         strLayerDef = pExportLayer.Expression;
	                 }
	            	
            		pLayer = mapServer.getLayer(mapServer.getDefaultMapName(), pExportLayer.layerId);
		            // Mosaic layers are skipped but still removed below.
		            if(pLayer instanceof MosaicLayer){
		            	// mosaic layers are not exported
		            }
		            else if(pLayer instanceof FeatureLayer) {
			            pFeatureLayer = (IFeatureLayer)pLayer;
			            
			            if (pFeatureLayer.getFeatureClass() != null){
			            	if(pFeatureLayer instanceof IFDOGraphicsLayer){
			            		AnnotationExporter annoExporter = new AnnotationExporter(pLayer, filter, strLayerDef);
			            		annoExporter.exportAnno(destPath, projection);
			            		// Each written file is listed by layer name and extension, one per
			            		// CRLF-terminated line, and flushed at once.
			            		sw.append(pLayer.getName() + ".anno");
				                sw.append("\r\n");
				                sw.flush();
			            	}
			            	else{
				            	// Shape types other than point, polyline and polygon get no
				            	// geometry file but still go through the label step below.
				            	int featureType = pFeatureLayer.getFeatureClass().getShapeType();
				            	// 1 = point, 3 = polyline, 4 = polygon
				            	if (featureType == esriGeometryType.esriGeometryPoint)
								{
				            		new PointExporter(pLayer, filter, strLayerDef).export(destPath,projection);
				            		sw.append(pLayer.getName() + ".pnt");
					                sw.append("\r\n");
					                sw.flush();
								}
								else if (featureType == esriGeometryType.esriGeometryPolyline)
								{
									LineLayerExporter lineExport = new LineLayerExporter(pLayer, filter, strLayerDef);
									lineExport.exportLayer(destPath, projection);
									sw.append(pLayer.getName() + ".lin");
					                sw.append("\r\n");
					                sw.flush();
								}
								else if (featureType == esriGeometryType.esriGeometryPolygon)
								{
									new PolygonExporter(pLayer, filter, strLayerDef).export(destPath, projection);
									sw.append(pLayer.getName() + ".pgn");
					                sw.append("\r\n");
					                sw.flush();
								}
				            	
				            	if (!projection)
								{
				            		this.mapServer.getMap(this.mapServer.getDefaultMapName()).getMapScale();
				            		
				            		DynamicLabelExporter dlabelExport = new DynamicLabelExporter(pFeatureLayer, filter, strLayerDef);
				            		try {
						            	// A label failure is swallowed, so it does not abort the
						            	// remaining layers.
						            	if (dlabelExport.createFile(destPath)) {
						                    sw.append(pLayer.getName() + "_dyn.anno");
						                    sw.append("\r\n");
						                    sw.flush();
						                }
									} 
				            		catch (Exception ex) {}
								}
			            	}
			            }
		            }
            	}
            	
                // Removed whether or not anything was written, because only network layers may
                // reach the second pass.
                exportLayers.remove(i);
                continue;
            }
        }

        for(int i = 0; i < this.matchedNetLayerNames.size(); i++)
        {
        	String netName = this.matchedNetLayerNames.get(i);
        	
        	List<ExportLayer> pointLayers = new ArrayList<ExportLayer>();
            List<ExportLayer> lineLayers = new ArrayList<ExportLayer>();
            IFeatureLayer pFeatureLayer;
            String layerName;
            
            // Layers left here all passed IsNetLayer, so each pLayer is a FeatureLayer and the
            // cast holds. A layer whose alias contains two network names is grouped under both.
            for(int k = exportLayers.size() - 1; k >= 0; k--){
            	pExportLayer = exportLayers.get(k);
            	
                pFeatureLayer = (IFeatureLayer)pExportLayer.pLayer;
                layerName = pFeatureLayer.getFeatureClass().getAliasName();
                if (pFeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPoint)
                {
                	String netName1 = netName + "_nod";
            		// This second match is case-sensitive; for Oracle the expected name is
            		// upper-cased, e.g. "gas_nod" becomes "GAS_NOD".
            		if (this.workspace.getDbType() == EnumDbType.EnumDbTypeOracle) {
                		netName1 = netName1.toUpperCase();
                	}
                	
                	if (layerName.lastIndexOf(netName1) >= 0) {
                		pointLayers.add(exportLayers.get(k));
                	}
                }
                else if (pFeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolyline)
                {
                	String netName1 = netName + "_lin";
                	if (this.workspace.getDbType() == EnumDbType.EnumDbTypeOracle) {
                		netName1 = netName1.toUpperCase();
                	}
                	
                	if (layerName.lastIndexOf(netName1) >= 0) {
                		lineLayers.add(exportLayers.get(k));
                	}
                }
                else
                    continue;
            }

            // A network needs both point and line layers for network export; otherwise, for
            // CAD-only output, its layers are written as plain layers.
            if (pointLayers.size() > 0 && lineLayers.size() > 0){
            	this.exportFeatureLayers(sw, netName, pointLayers, lineLayers, filter, netfilter, destPath, projection);
            }
            else if (this.exportOption.returnCadData && !this.exportOption.returnDbData) {
            	writeCadLayers(sw, pointLayers, lineLayers, filter, destPath);
            }
        }

        } finally {
        // The writer is closed on every path, including exceptions from the exporters.
        if (sw != null) {
        	sw.flush();
        	sw.close();
        }
        }
        
        return ret;
	}
	
	/**
	 * Writes each layer as plain geometry plus dynamic labels, listing only files whose exporter
	 * reports success. Unlike the first pass, a label failure here propagates to the caller. Lines
	 * are not flushed one by one; the caller's finally block flushes and closes the writer.
	 */
	private void writeCadLayers(BufferedWriter sw,			
			List<ExportLayer> pointLayers, 
			List<ExportLayer> lineLayers,
			IGeometry filter,
			String destPath) throws EcityException, AutomationException, IOException
	{
		ExportLayer pExportLayer;
        String strLayerDef = "";
        for(int k = 0; k < pointLayers.size(); k++)
        {
        	pExportLayer = pointLayers.get(k);
        	
        	strLayerDef = pExportLayer.layerDef;
            if (pExportLayer.Expression != null && pExportLayer.Expression.length() > 0) {
                if (strLayerDef != null && strLayerDef.length() > 0)
                	strLayerDef = String.format("(%s) and (%s)", strLayerDef, pExportLayer.Expression);
                else
                	strLayerDef = pExportLayer.Expression;
            }
            
            PointExporter pnt = new PointExporter(pExportLayer.pLayer, filter, strLayerDef);
            if (pnt.export(destPath, false)) {
                sw.append(pExportLayer.pLayer.getName() + ".pnt");
                sw.append("\r\n");
            }

            this.mapServer.getMap(this.mapServer.getDefaultMapName()).getMapScale();
    		
    		DynamicLabelExporter dlabel = new DynamicLabelExporter((IFeatureLayer)pExportLayer.pLayer, filter, strLayerDef);
	    	if (dlabel.createFile(destPath)) {
	            sw.append(pExportLayer.pLayer.getName() + "_dyn.anno");
	            sw.append("\r\n");
	        }
        }
		
        for(int k = 0; k < lineLayers.size(); k++)
        {
        	pExportLayer = lineLayers.get(k);
        	
        	strLayerDef = pExportLayer.layerDef;
            if (pExportLayer.Expression != null && pExportLayer.Expression.length() > 0) {
                if (strLayerDef != null && strLayerDef.length() > 0)
                	strLayerDef = String.format("(%s) and (%s)", strLayerDef, pExportLayer.Expression);
                else
                	strLayerDef = pExportLayer.Expression;
            }
            
            LineLayerExporter line = new LineLayerExporter(pExportLayer.pLayer, filter, strLayerDef);
            if (line.exportLayer(destPath, false)) {
                sw.append(pExportLayer.pLayer.getName() + ".lin");
                sw.append("\r\n");
            }

            this.mapServer.getMap(this.mapServer.getDefaultMapName()).getMapScale();
    		
    		DynamicLabelExporter dlabel = new DynamicLabelExporter((IFeatureLayer)pExportLayer.pLayer, filter, strLayerDef);
	    	if (dlabel.createFile(destPath)) {
	            sw.append(pExportLayer.pLayer.getName() + "_dyn.anno");
	            sw.append("\r\n");
	        }
        }
	}
	
	/**
	 * Writes the layer files into the task folder, then runs the converter on that folder to make
	 * taskname.dwg. When writeLayerFiles returns false because there are no layers, no converter
	 * runs and no dwg is made.
	 */
	private void runCadConvert(List<ExportLayer> layers, IGeometry filter, Geometry netfilter, 
			String exportDate, String taskname, boolean bTemplate) throws AutomationException, IOException, EcityException, InterruptedException
	{
		String strPath = this.outputPath + File.separator + exportDate;
        String strDwgPath = this.outputPath + File.separator + exportDate + File.separator + taskname + ".dwg";

        if (writeLayerFiles(layers, filter, netfilter, strPath, bTemplate))
        {
        	Runtime runtime = Runtime.getRuntime();
        	Process process = null;
        	
        	// The extra "0" argument is passed only for pure CAD output, without database or
        	// template.
        	if (this.exportOption.returnCadData && !this.exportOption.returnDbData && !this.exportOption.returnTemplateOnly) {
        		process = runtime.exec(new String[]{this.cadConvertExe, "Export", strPath, strDwgPath, "0"});
        	}
        	else {
        		process = runtime.exec(new String[]{this.cadConvertExe, "Export", strPath, strDwgPath});
        	}
        	
            if (process != null) {
            	
	            // Both output streams are drained on their own threads so the converter cannot
	            // stall on a full pipe.
	            StreamGobbler gobblerOut = new StreamGobbler(process.getInputStream(), "CADINFO");
	            gobblerOut.start();
	            StreamGobbler gobblerError = new StreamGobbler(process.getErrorStream(), "CADERROR");
	            gobblerError.start();
	            
	            // poll for the converter to finish, at most 100 times 3 seconds
	            int nTimes = 100;
	            // exitValue throws while the process is still running. The wait is therefore at
	            // most 100 × 3 s = 300 s; after that the converter is stopped and the export fails.
	            boolean exited = false;
	            while (nTimes-- > 0) {
	            	try 
	            	{
		            	process.exitValue();
		            	exited = true;
		            	break;
	            	} 
	            	catch(Exception ex) 
	            	{
	            		// The sleep follows only a failed check, so a converter that has already
	            		// exited costs no wait; an interrupt propagates as InterruptedException.
	            		Thread.sleep(3000);
	            	}
	            }
	            if (!exited) {
	            	// The process is stopped before the error is raised, so it does not outlive
	            	// the request.
	            	process.destroy();
	            	throw new EcityException("CADConvert did not finish!");
	            }
            }
		}
	}
	
	/**
	 * Adds resFile to the archive, recursing into folders. Children of any folder, subfolders
	 * included, are kept only when their names end in .png, .jpg, .bmp, .dwg or .db. Entry names
	 * are joined with backslashes: a folder "d" with root "a" yields entries "a\d\name". With an
	 * empty root, files land at the archive top and unmatched subfolders are skipped.
	 */
	public void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws IOException{
        if(resFile.isDirectory()) {
        	for(File file: resFile.listFiles()) {
        		String strFileName = file.getName().toLowerCase();
        		if (strFileName.endsWith(".png") 
        				|| strFileName.endsWith(".jpg") 
        				|| strFileName.endsWith(".bmp") 
        				|| strFileName.endsWith(".dwg") 
        				|| strFileName.endsWith(".db"))
        		{
        			if (rootpath.length() == 0) {
        				zipFile(file, zipout, "");
        			}
        			else {
        				zipFile(file, zipout, rootpath + "\\" + resFile.getName());
        			}
        		}
        	}
        } else {   
        	String strPath = "";
        	if (!"".equalsIgnoreCase(rootpath)) {
        		strPath = rootpath + "\\" + resFile.getName();
        	}
        	else {
        		strPath = resFile.getName();
        	}
            // The entry has to be opened before its bytes are written; closeEntry below ends it.
            zipout.putNextEntry(new ZipEntry(strPath));
            
            FileInputStream in = new FileInputStream(resFile);
            BufferedInputStream bins = new BufferedInputStream(in);
            try {
            
        	int len=0;
        	byte[] buf = new byte[1024];
        	// Only the len bytes read are written, so a short last read adds no padding.
        	while((len=bins.read(buf)) != -1) {
        		zipout.write(buf, 0, len);
            	buf = new byte[1024];
        	}
        	
            } finally {
        	// The input file is closed even when copying fails; closeEntry is then skipped and the
        	// exception propagates.
        	bins.close();
            }
        	zipout.closeEntry();
        }
	}
}
