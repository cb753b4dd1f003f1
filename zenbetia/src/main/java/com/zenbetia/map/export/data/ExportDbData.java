/*
 * Exports the layers of a workspace into a per-task SQLite .db file and packs the result into a
 * zip under the output directory. The constructor sets outputDir to "<dir>/output" and creates its
 * exportcad subfolder. exportDb then builds a task folder, collects layer names, runs
 * NetSqliteExporter, zips the folder's image, dwg and db files with zipFile, deletes the folder
 * and returns a web path to the zip. checkInsideOutputDir checks each path built from the task
 * name, and main is a hard-coded demonstration run.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.util.EsriObjectUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ExportDbData {
    private String outputDir;
    private String cadDirName="";
	/**
	 * Rebuilt on every exportDb call and handed to the exporter, so it holds only the layers of
	 * the most recent export.
	 */
	private List<String> layerNames=null;
	private IWorkspace workspace=null;

	public static void main(String[] args) {
		ConnectionProperty connProperty=new ConnectionProperty();
		connProperty.connectionmode="gdb";
		connProperty.dbInfo=new DB_INFO("sql", 
				"192.168.0.200"+":"+"7013"+":"+"cszls", "sa", "<password>", 1, 5);
		try{
			IWorkspace workspace=WorkspaceFactory.getWorkspace(connProperty);
			ExportDbData exportData=new ExportDbData(workspace,"E:\\00code\\CityServer\\Jetty\\webapps\\map");
			ExportDataOption edo=new ExportDataOption();
			edo.geometry="499559.885,3505534.113,500104.928,3504885.354";
			edo.geometryType="esriGeometryEnvelope";
			// 刷新图层名：show:all
			edo.layers = "show:all";
			// 设置属性过滤条件
			edo.layerDefs="";
			edo.dnos="";
			edo.returnCadData=false;
			edo.returnTemplateOnly=false;
			edo.taskname="test2";
			ExportResponse retData=exportData.exportDb(edo);
			System.out.println(retData.href);
		}catch(EcityException e){
			e.printStackTrace();
		}
	}
	/**
	 * Throws RuntimeException when output/exportcad cannot be created, so a constructed instance
	 * has that folder and its workspace and is ready for exportDb.
	 */
	public ExportDbData(IWorkspace _workspace, String _outputDir) throws EcityException{
		outputDir=_outputDir+File.separator+"output";
		// 获取CAD转换程序路径
		// The path is not used by this class. Outside a WEB-INF folder (the start runs from a
		// classes folder or a jar) substring throws, and the lookup is skipped as in ExportData.
		try {
			String classPath=ExportData.class.getProtectionDomain().getCodeSource().getLocation().getFile().toLowerCase();
			// After this replace no "/" remains, so only a leading "\" is stripped, e.g.
			// "/E:/app/WEB-INF/classes/" becomes "e:\app\".
			classPath = classPath.replace("/", "\\");
			if (classPath.startsWith("/") || classPath.startsWith("\\")) {
				classPath = classPath.substring(1, classPath.indexOf("web-inf"));
			} else {
				classPath = classPath.substring(0, classPath.indexOf("web-inf"));
			}
			String cadAppPath = classPath + "bin" + File.separator + "CADConvert.exe";
		} catch (RuntimeException e) {
		}
		// 创建输出DWG文件目录
		String exportCadPath=outputDir+File.separator+"exportcad";
		File exportCadDir=new File(exportCadPath);
		// 判断目标文件夹是否存在
		if (!exportCadDir.exists()) {
			// 判断文件夹是否创建成功
			if (!exportCadDir.mkdirs()) {
				throw new RuntimeException("Create exportcad Directory Fail!");
			}
		}
		cadDirName="exportcad";
		workspace=_workspace;
	}

	public ExportResponse exportDb(ExportDataOption exportDataOption) {
		ExportResponse exportResponse = null;
		try {
			exportResponse = new ExportResponse();

			////////////////////////////// 导出CAD数据///////////////////////////////
			// 标记导出任务时间
			String taskDir = cadDirName + File.separator + exportDataOption.taskname + "_" + System.nanoTime();
			// The nanoTime suffix keeps repeated exports with the same task name in separate
			// folders, e.g. "output/exportcad/test2_123456789".
			File taskDirFile = new File(outputDir + File.separator + taskDir);
			// Runs before mkdirs, so a task name such as "..\..\x" that resolves outside the
			// output folder is rejected with IOException before any folder is created.
			checkInsideOutputDir(taskDirFile);
			if (!taskDirFile.exists()) {
				// 判断文件夹是否创建成功
				if (!taskDirFile.mkdirs()) {
					throw new RuntimeException("Create exportcad Directory Fail!");
				}
			}
			Geometry geometry=null;
			// With returnTemplateOnly the geometry stays null, and null is what NetSqliteExporter
			// receives.
			if(exportDataOption.returnTemplateOnly){// 返回模板时geometry 参数无需填写，保持为null
				
			}else {
				String esrigmdt = exportDataOption.geometryType;
				// The geometry type name, e.g. "esriGeometryEnvelope", becomes the numeric type
				// that Geometry.getInstance needs to read the coordinate string.
				int gmdt = EsriObjectUtil.parseEsriGeometryType(esrigmdt);
				geometry=Geometry.getInstance(exportDataOption.geometry, gmdt, 0);
			}
			layerNames=new ArrayList<String>();
			List<DbMetaInfo> metas = workspace.getMetaManager().getMetas().getListDbMetaInfo();
			for(int i=0;i<metas.size();i++){
				// Only metadata entries whose type is 4 become export layers; all others are
				// skipped.
				if(metas.get(i).getType()==4)
					layerNames.add(metas.get(i).getLayername());
			}
			// 设置输出GDB数据库文件名及路径
			String exportDbFileName=outputDir + File.separator +taskDir +File.separator+ exportDataOption.taskname + ".db";
			checkInsideOutputDir(new File(exportDbFileName));
			// 提取目标地理数据库文件
			NetSqliteExporter exporter=new NetSqliteExporter(workspace, exportDbFileName, layerNames ,geometry);
			// The inner finally closes the exporter even when export throws, so the .db file is
			// released before the exception reaches the outer catch.
			try {
			    exporter.export(exportDataOption.taskname, exportDataOption.returnTemplateOnly);
			} finally {
				exporter.close();
			}
			// 生成输出zip文件名
			String zipName = exportDataOption.taskname + "_" + System.nanoTime() + ".zip";
			// 生成输出zip文件路径
			String zipPath = outputDir + File.separator + zipName;
			// The zip goes straight into outputDir rather than the task folder, so it survives the
			// folder's deletion below; a second nanoTime reading names it.
			checkInsideOutputDir(new File(zipPath));
			ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
			try {
				// GBK entry-name encoding keeps non-ASCII file names readable in the archive.
				zout.setEncoding("gbk");
				zout.setComment("dwg,db");
				zipFile(new File(outputDir + File.separator + taskDir), zout, "");
			} finally {
				zout.close();
			}
			// 删除导出文件夹
			taskDirFile = new File(outputDir + File.separator + taskDir);
			// Only files directly inside the task folder are deleted before the folder itself.
			if (taskDirFile.exists()) {
				if (taskDirFile.isFile()) {
					taskDirFile.delete();
				} else if (taskDirFile.isDirectory()) {
					File[] tDirs = taskDirFile.listFiles();
					for (int i = 0; i < tDirs.length; i++) {
						tDirs[i].delete();
					}
				}
				taskDirFile.delete();
			}

			// The href is relative to the web root, e.g. "map/output/test2_987654321.zip", and is
			// set only when every step succeeded; on an exception, error holds the message and
			// href stays unset.
			exportResponse.href = new StringBuilder("map").append("/").append("output").append("/").append(zipName).toString();
		} catch (EcityException e) {
			e.printStackTrace();
			exportResponse.error=e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			exportResponse.error=e.getMessage();
		}
		return exportResponse;
	}

	/**
	 * Compares canonical paths so ".." segments are resolved first; the trailing separator on the
	 * prefix stops a sibling such as "output2" from passing as inside "output".
	 */
	private void checkInsideOutputDir(File file) throws IOException {
		String basePath = new File(outputDir).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid task name: " + file.getName());
		}
	}

	/**
	 * 压缩文件
	 *
	 * @param file
	 *            需要压缩的文件（文件夹）
	 * @param zout
	 *            压缩的目的地
	 * @param basedir
	 *            压缩的根目录
	 */
	public void zipFile(File file, ZipOutputStream zout, String basedir) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// Only children ending in .png, .jpg, .bmp, .dwg or .db, compared in lower case, are
			// taken; a subfolder is recursed into only if its own name has one of these endings.
			for (int i = 0, len = files.length; i < len; i++) {
				String tp=files[i].getName().toLowerCase();
				if(tp.endsWith(".png") || tp.endsWith(".jpg") || tp.endsWith(".bmp")
						|| tp.endsWith(".dwg") || tp.endsWith(".db")){
					// At the top level basedir is empty, so the task folder's files land at the
					// zip root, e.g. "test2.db", without the folder name.
					if(basedir.length()==0){
						zipFile(files[i], zout, "");
					}else{
						zipFile(files[i], zout, basedir + "\\" + file.getName());
					}
				}
			}
		} else {
			String entryName = "";
			// Entry names join folder and file with "\" on every platform.
			if (!"".equalsIgnoreCase(basedir)) {
				entryName = basedir + "\\" + file.getName();
			} else {
				entryName = file.getName();
			}
			ZipEntry entry = new ZipEntry(entryName);
			zout.putNextEntry(entry);
			int count;
			byte data[] = new byte[1024];
			FileInputStream fi = new FileInputStream(file);
			BufferedInputStream origin = new BufferedInputStream(fi);
			try {
				// Copies in 1024-byte chunks and writes only count bytes of each read, so the last
				// partial chunk adds no padding.
				while ((count = origin.read(data)) != -1) {
					zout.write(data, 0, count);
					data = new byte[1024];
				}
			} finally {
				origin.close();
			}
			// Closing the entry finishes it before the next putNextEntry call.
			zout.closeEntry();
		}
	}
}
