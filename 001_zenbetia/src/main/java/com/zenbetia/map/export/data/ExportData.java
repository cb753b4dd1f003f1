/*
 * Exports map-server layers, clipped to a requested geometry, into a zip that holds an SQLite
 * database and optionally a CAD drawing. export checks the options, makes a task folder under the
 * exportcad folder and collects the network names of the visible layers; at least one is required.
 * For CAD output, exportMidData writes one intermediate file per layer and lists each in Layer.ly.
 * Non-network layers are written first, then each network's node and line layers as a pair, and an
 * external converter turns the folder into a .dwg. The SQLite export, zipping and task-folder
 * removal follow. netNameList and expportNets are filled by export before exportMidData reads
 * them.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.map.define.ExportLayer;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.server.option.ExportDataOption;
import com.zenbetia.server.response.ExportResponse;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IFDOGraphicsLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureLayerProxy;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.AutomationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ExportData {
	private MapServer mapServer;
	private String workDir;

	/**
	 * Absolute path of the converter executable, set once by initRunPath.
	 */
	private String runPath = "";
	/**
	 * Only the relative name "exportcad" is kept; full paths are rebuilt from workDir each time.
	 */
	private String midFilePath = "";

	/**
	 * Refilled from workspace metadata on every export call.
	 */
	private List<String> netNameList = null;
	/**
	 * Distinct network names found among visible layers, in the order met while scanning the layer
	 * list from its end.
	 */
	private List<String> expportNets = null;
	private IWorkspace Workspace = null;

	/**
	 * The two path setups run before the Workspace null check, so the output and exportcad folders
	 * are created even when construction then throws.
	 */
	public ExportData(IWorkspace Workspace, MapServer mapServer, String workDir) throws EcityException {
		this.mapServer = mapServer;
		this.workDir = workDir + File.separator + "output";
		initRunPath();
		initMidFilePath();
		this.Workspace = Workspace;
		if (this.Workspace == null) {
			throw new EcityException("Workspace is null!");
		}
	}

	/**
	 * Creates workDir/exportcad if absent, including parents; a failed mkdirs surfaces as an
	 * unchecked RuntimeException.
	 */
	private void initMidFilePath() {
		String path = workDir + File.separator + "exportcad";
		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				throw new RuntimeException(
						"Create exportcad Directory Fail!");
			}
		}

		midFilePath = "exportcad";
	}

	/**
	 * Derives the web-app root from where this class was loaded: lowercased, slashes turned to
	 * backslashes, cut before "web-inf". For example "/c:/app/web-inf/classes/" gives "c:\app\"
	 * after the leading separator is dropped, then "c:\app\bin\CADConvert.exe" on Windows.
	 */
	private void initRunPath() {
		URL path = ExportData.class.getProtectionDomain().getCodeSource().getLocation();
		String filename = path.getFile().toLowerCase().replace("/", "\\");
		if (filename.startsWith("/") || filename.startsWith("\\")) {
			filename = filename.substring(1, filename.indexOf("web-inf"));
		}else{
			filename = filename.substring(0, filename.indexOf("web-inf"));
		}
		runPath = filename + "bin" + File.separator + "CADConvert.exe";
	}
	
	/**
	 * Returns layer names in metadata order; duplicates are kept.
	 */
	private List<String> InitNetNameList() throws EcityException {
		List<String> netNameList = new ArrayList<String>();
		DbMetaSet dbSet = this.Workspace.getMetaManager().getMetas();
		List<DbMetaInfo> dbMtInfoList = dbSet.getListDbMetaInfo();
		for (int i = 0; i < dbMtInfoList.size(); i++) {
			DbMetaInfo dbMtInf = dbMtInfoList.get(i);
			// 类型为4的元数据记录为管网
			if (dbMtInf.getType() == 4) {
				netNameList.add(dbMtInf.getLayername());
			}
		}
		return netNameList;
	}

	/**
	 * Returns the network a layer belongs to, or "" when it is missing, not a FeatureLayer, an FDO
	 * graphics layer or of shape type 4. The suffix tested depends on shape type: "_nod" for 1,
	 * "_lin" for 3 or 13, none otherwise. The first network whose suffixed name occurs in the
	 * alias at an index above 0 wins, e.g. alias "sde.gas_lin" with network "gas" gives index 4
	 * and returns "gas".
	 */
	private String IsNetLayer(List<String> netNameList, ExportLayer layer) throws AutomationException, IOException,
			EcityException {
		ILayer pLayer = mapServer.getLayer(mapServer.getDefaultMapName(), layer.layerId);
		if (pLayer == null)
			return "";
		if (!(pLayer instanceof FeatureLayer))
			return "";
		IFeatureLayer pFlayer = new IFeatureLayerProxy(pLayer);
		if (pFlayer == null)
			return "";
		// 判断是否是 FDO图层
		if (pFlayer instanceof IFDOGraphicsLayer)
			return "";
		// 面图层不属于拓扑图层
		if (pFlayer.getFeatureClass().getShapeType() == 4)
			return "";
		String strLayerName = pFlayer.getFeatureClass().getAliasName();
		String strNetName;
		for (int i = 0; i < netNameList.size(); i++) {
			strNetName = netNameList.get(i);
			// Rebuilt for each network so suffixes do not pile up.
			String strTblName = strNetName;
			if (pFlayer.getFeatureClass().getShapeType() == 1) {
				strTblName += "_nod";
			} else if (pFlayer.getFeatureClass().getShapeType() == 3) {
				strTblName += "_lin";
			} else if (pFlayer.getFeatureClass().getShapeType() == 13) {
				strTblName += "_lin";
			}
			int index = strLayerName.lastIndexOf(strTblName);
			if (index > 0)
				return strNetName;
		}
		return "";
	}

	/**
	 * Writes one non-network layer's data through the writer for its kind and appends the produced
	 * file name, CRLF-terminated, to Layer.ly. FDO layers give .anno; shape types 1, 3 and 4 (Esri
	 * point, polyline, polygon) give .pnt, .lin and .pgn; other types write no geometry file.
	 * Outside template mode, every non-FDO feature layer also gets a dynamic-label file built at
	 * the default map's current scale.
	 */
	private void exportLayer2MidData(BufferedWriter outPut, ExportLayer exportLayer, IGeometry geometry, String path,
			boolean bIsTemplate) throws AutomationException, IOException, EcityException {
		String expression = exportLayer.Expression;
		ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), exportLayer.layerId);

		// Mosaic layers produce nothing and no Layer.ly line.
		if (layer instanceof MosaicLayer)
			return;

		if (layer instanceof FeatureLayer) {
			IFeatureLayer pFeatureLayer = (IFeatureLayer) layer;
			// Feature layers without a feature class are skipped silently.
			if(pFeatureLayer.getFeatureClass() == null)
				return;
			if (pFeatureLayer instanceof IFDOGraphicsLayer) {
				// 判断是否是FDO图层
				AnnoWrite aw = new AnnoWrite(layer, geometry, expression);
				aw.WriteAnno(path, bIsTemplate);

				outPut.append(layer.getName() + ".anno");
				outPut.append("\r\n");
			} else {
				if (pFeatureLayer.getFeatureClass().getShapeType() == 1) {
					PointWrite pw = new PointWrite(layer, geometry, expression);
					pw.WritePoint(path, bIsTemplate);

					outPut.append(layer.getName() + ".pnt");
					outPut.append("\r\n");
				} else if (pFeatureLayer.getFeatureClass().getShapeType() == 3) {
					LineWrite lw = new LineWrite(layer, geometry, expression);
					lw.WriteLine(path, bIsTemplate);

					outPut.append(layer.getName() + ".lin");
					outPut.append("\r\n");
				} else if (pFeatureLayer.getFeatureClass().getShapeType() == 4) {
					PolygonWrite pgnw = new PolygonWrite(layer, geometry, expression);
					pgnw.WritePolygon(path, bIsTemplate);

					outPut.append(layer.getName() + ".pgn");
					outPut.append("\r\n");
				}

				if(!bIsTemplate) {
					DynamicLabelWrite dynLab = new DynamicLabelWrite(pFeatureLayer, geometry, mapServer.getMap(mapServer.getDefaultMapName()).getMapScale());
					dynLab.WriteDynLabel(path);
					outPut.append(layer.getName() + "_dyn" + ".anno");
					outPut.append("\r\n");
				}
			}
		}
	}

	/**
	 * Both halves must be feature layers; NetWrite gets the Layer.ly writer and the workspace and
	 * writes the network entries itself, using the project Geometry rather than the Esri one.
	 */
	private void exportNetLayer2MidData(BufferedWriter outPut, String strNetName, ExportLayer nod, ExportLayer lin,
			Geometry geometry, String path, boolean bIsTemplate) throws AutomationException, IOException, EcityException {
		String nodExp = nod.Expression;
		String linExp = lin.Expression;
		ILayer pNod = mapServer.getLayer(mapServer.getDefaultMapName(), nod.layerId);
		ILayer pLin = mapServer.getLayer(mapServer.getDefaultMapName(), lin.layerId);

		if (pNod instanceof MosaicLayer || pLin instanceof MosaicLayer)
			return;

		if (pNod instanceof FeatureLayer && pLin instanceof FeatureLayer) {
			NetWrite net = new NetWrite(outPut, strNetName, pNod, pLin, geometry, nodExp, linExp, this.Workspace);
			net.WriteNet(path, bIsTemplate);
		}
	}

	/**
	 * Works on a copy so the removals below leave the caller's list intact. Returns true only when
	 * at least one layer was given and the folder and Layer.ly were prepared; Layer.ly is opened
	 * without append, so it is rewritten each run.
	 */
	private boolean exportMidData(List<ExportLayer> inExportLayers, IGeometry geometry, Geometry exportGeomYsd,
			String path, boolean bIsTemplate) throws AutomationException, IOException, EcityException {
		boolean bIsSuc = false;
		BufferedWriter outPut = null;
		List<ExportLayer> exportLayers = new ArrayList<ExportLayer>();
		for(int i=0; i<inExportLayers.size(); i++) {
			exportLayers.add(inExportLayers.get(i));
		}
		if (exportLayers.size() > 0) {
			// 打开输出文件
			File file = new File(path);
			if(!file.exists()) {
				if (!file.mkdirs()) {
					throw new RuntimeException(
							"Create exportcad Directory Fail!");
				}
			}
			file = new File(path + "\\" + "Layer.ly");
			if(!file.exists()) {
				if (!file.createNewFile()) {
					throw new RuntimeException(
							"Create layer File Fail!");
				}
			}
			outPut = new BufferedWriter(new FileWriter(file));
			bIsSuc = true;
		}

		try {
		// 首先处理所有的非拓扑图层
		for (int i = exportLayers.size() - 1; i > -1; i--) {
			// 如果是不显示图层或者是组图层，则直接跳过
			if (!exportLayers.get(i).bVisible || exportLayers.get(i).isGroupLayer) {
				exportLayers.remove(i);
				continue;
			}

			String strNetName = IsNetLayer(this.netNameList, exportLayers.get(i));
			if(!"".equals(strNetName))
				continue;
			// 写输出文件
			exportLayer2MidData(outPut, exportLayers.get(i), geometry, path, bIsTemplate);
			exportLayers.remove(i);
		}

		// 在处理所有的拓扑图层
		for (int i = 0; i < this.expportNets.size(); i++) {
			String strNetName = this.expportNets.get(i);
			ExportLayer nod = null;
			ExportLayer lin = null;
			for (int j = exportLayers.size() - 1; j > -1; j--) {
				IFeatureLayer pFlayer = (IFeatureLayer) exportLayers.get(j).pLayer;
				String strLayerName = pFlayer.getFeatureClass().getAliasName();
				int index = 0;
				if (pFlayer.getFeatureClass().getShapeType() == 1) {
					index = strLayerName.lastIndexOf(strNetName + "_nod");
					if (index > 0)
						nod = exportLayers.get(j);
				} else if (pFlayer.getFeatureClass().getShapeType() == 3) {
					index = strLayerName.lastIndexOf(strNetName + "_lin");
					if (index > 0)
						lin = exportLayers.get(j);
				}
			}
			if (nod == null || lin == null)
				continue;
			exportNetLayer2MidData(outPut, strNetName, nod, lin, exportGeomYsd, path, bIsTemplate);
		}

		outPut.flush();
		} finally {
			if (outPut != null)
				outPut.close();
		}
		return bIsSuc;
	}

	/**
	 * The intermediate files go straight into the task folder and the .dwg is written beside them
	 * under the task name. The converter is called as runPath Export <folder> <dwg>. When
	 * exportMidData returns false, no conversion runs and no error is raised.
	 */
	private void exportCAD(List<ExportLayer> exportLayers, IGeometry geometry, Geometry exportGeomYsd, String OutPath,String strFileName,
			boolean bIsTemplate) throws AutomationException, IOException, EcityException, InterruptedException {
		// 输出中间文件
		String midFileName = workDir + File.separator + OutPath + "";
		String dwgFileName = workDir + File.separator + OutPath + File.separator + strFileName + ".dwg";
		boolean bIsMidFileSuc = exportMidData(exportLayers, geometry, exportGeomYsd, midFileName, bIsTemplate);
		if(bIsMidFileSuc) {
			Runtime run = Runtime.getRuntime();
			String[] cmds = {  
		            runPath,  
		            "Export",  
		            midFileName,  
		            dwgFileName
		    };  
			Process p = run.exec(cmds);
			if (p != null) {
				// The converter's standard output and error are handed to StreamGobbler threads
				// tagged CADINFO and CADERROR.
				StreamGobbler InfoStream = new StreamGobbler(p.getInputStream(), "CADINFO");
				InfoStream.start();
				StreamGobbler ErrStream = new StreamGobbler(p.getErrorStream(), "CADERROR");
				ErrStream.start();
				// exitValue() throws while the process runs. The loop polls 20 times at 3 s, up to
				// about 60 s, then stops the converter and fails the export if it has not finished.
				int icnt = 20;
				boolean bExited = false;
				while (icnt-- > 0) {
					try {
						p.exitValue();
						bExited = true;
						break;
					} catch (Exception exp) {
						Thread.sleep(3000);
					}
				}
				if (!bExited) {
					p.destroy();
					throw new EcityException("CADConvert did not finish!");
				}
			}
		}
		
	}
	
	/**
	 * Never throws: any failure, including a null opt, is caught and reported through res.error,
	 * and res.href is set only when every step completes.
	 */
	public ExportResponse export(List<ExportLayer> exportLayers, ExportDataOption opt) {
		ExportResponse res = null;
		try {
			res = new ExportResponse();
			// 第一步先检查所有的输入参数是否为空，或者不正常
			if (opt.layers == null || opt.layers.length() == 0) {
				throw new EcityException("ExportLayers is null!");
			}
			if (opt.taskname == null || opt.taskname.equals("")) {
				throw new EcityException("taskname is null!");
			}
			
			// 初始化导出文件路径
			String OutPath = midFilePath + File.separator + opt.taskname + "_" + System.nanoTime();
			File file = new File(workDir + File.separator + OutPath);
			// Rejects task names whose folder would fall outside exportcad, or whose .db or .dwg
			// path would leave the task folder, for instance names containing "..\" segments.
			if (!isInside(new File(workDir + File.separator + midFilePath), file)
					|| !isInside(file, new File(workDir + File.separator + OutPath + File.separator + opt.taskname + ".db"))
					|| !isInside(file, new File(workDir + File.separator + OutPath + File.separator + opt.taskname + ".dwg"))) {
				throw new EcityException("taskname is invalid!");
			}
			if(!file.exists()) {
				if (!file.mkdirs()) {
					throw new RuntimeException(
							"Create exportcad Directory Fail!");
				}
			}
			
			int geometryType_YSD = EsriObjectUtil.parseEsriGeometryType(opt.geometryType);
			// The project geometry is built with spatial reference 0, unlike the Esri geometry
			// below, which takes the map's factory code.
			Geometry exportGeomYsd = Geometry.getInstance(opt.geometry, geometryType_YSD, 0);
			
			// 设置图层显隐和过滤条件
			ServerBaseUtil.parseLayers(opt.layers, exportLayers);
			ServerBaseUtil.parseLayerDefs(opt.layerDefs, exportLayers);
			
			this.netNameList = InitNetNameList();
			// 设置导出的 拓扑 图层
			this.expportNets = new ArrayList<String>();
			// Hidden and group layers are skipped; each network name is added once.
			for (int i = exportLayers.size() - 1; i > -1; i--) {
				// 如果是不显示图层或者是组图层直接跳过
				if (!exportLayers.get(i).bVisible
						|| exportLayers.get(i).isGroupLayer)
					continue;
				String strNetName = IsNetLayer(this.netNameList, exportLayers.get(i));
				if(!"".equals(strNetName) && !this.expportNets.contains(strNetName)) {
					this.expportNets.add(strNetName);
				}
			}
			if (this.expportNets == null || this.expportNets.size() == 0) {
				throw new EcityException("ExportNet is null or count is Zero!");
			}
			
			if (opt.returnCadData == true) {
				// 获取srid参数并解析导出范围
				int srid = mapServer.getMap(mapServer.getDefaultMapName()).getSpatialReference().getFactoryCode();

				int geometryType_Esri = MapServerUtil.parseEsriGeometryType(opt.geometryType);
				IGeometry exportGeomEsri = MapServerUtil.parseGeometry(opt.geometry, geometryType_Esri, srid);
				
				// 导出cad文件
				exportCAD(exportLayers, exportGeomEsri, exportGeomYsd,OutPath,opt.taskname, opt.returnTemplateOnly);
			}
			
			// 导出sqlite文件
			String strSqlitePath = this.workDir + File.separator + OutPath + File.separator + opt.taskname + ".db";
			ExportSqlite exportSql = new ExportSqlite(this.Workspace, strSqlitePath, expportNets, exportGeomYsd);
			exportSql.ExportSQLiteDB(opt.taskname, opt.returnTemplateOnly);
			
			// 压缩
			String zipName = opt.taskname + "_" + System.nanoTime() + ".zip";
			String zipFileName = this.workDir + File.separator + zipName;
			if (!isInside(new File(this.workDir), new File(zipFileName))) {
				throw new EcityException("taskname is invalid!");
			}
			// Entry names are encoded in GBK and the archive comment is "dwg,db"; the finally
			// block closes the stream even when zipping fails.
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
			try {
				zos.setEncoding("gbk");
				zos.setComment("dwg,db");
				zipFile(new File(this.workDir + File.separator + OutPath), zos, "");
			} finally {
				zos.close();
			}
			
			// Only entries directly inside the task folder are deleted before the folder itself;
			// delete results are ignored.
			file = new File(this.workDir + File.separator + OutPath);
			if(file.exists()) {
				if(file.isFile()) {
					file.delete();
				}else if(file.isDirectory()) {
					File[] files = file.listFiles();
					for(int i=0; i<files.length; i++) {
						files[i].delete();
					}
				}
				file.delete();
			}
			
			// The link is relative and uses the platform separator, e.g. "map\output\job_987.zip"
			// on Windows.
			res.href = "map" + File.separator + "output" + File.separator + zipName;

		} catch (EcityException e1) {
			e1.printStackTrace();
			res.error = e1.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			res.error = e.getMessage();
		}

		return res;
	}

	/**
	 * Canonical paths resolve "." and ".." segments before comparing. The target must start with
	 * the base plus a separator, so the base itself is not inside, and "exportcad2" is not inside
	 * "exportcad".
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Recurses through a directory but follows only children whose lowercase names end in .png,
	 * .jpg, .bmp, .dwg or .db. The top-level call with "" places those files at the archive root,
	 * e.g. a task folder holding job.dwg and job.db yields entries "job.dwg" and "job.db".
	 */
	public void zipFile(File inFile, ZipOutputStream zos, String dir)
			throws IOException {
		if (inFile.isDirectory()) {
			File[] files = inFile.listFiles();
			for (File file : files) {
				String name0 = file.getName().toLowerCase();
				if(name0.endsWith(".png") || name0.endsWith(".jpg") || name0.endsWith(".bmp") || name0.endsWith(".dwg") || name0.endsWith(".db")){
					if(dir.length() == 0) {
						zipFile(file, zos, "");
					}else {
						zipFile(file, zos, dir + "\\" + inFile.getName());
					}
				}
			}
		} else {
			String entryName = null;
			if (!"".equalsIgnoreCase(dir)) {
				entryName = dir + "\\" + inFile.getName();
			} else {
				entryName = inFile.getName();
			}
			ZipEntry entry = new ZipEntry(entryName);
			zos.putNextEntry(entry);
			InputStream is = new FileInputStream(inFile);
			BufferedInputStream ins = new BufferedInputStream(is);
			try {
				int len = 0;
				// Copies in 1 KB chunks, writing only the bytes each read returned.
				byte[] b = new byte[1024];
				while ((len = ins.read(b)) != -1) {
					zos.write(b, 0, len);
					b = new byte[1024];
				}
			} finally {
				ins.close();
			}
			zos.closeEntry();
		}
	}
}
