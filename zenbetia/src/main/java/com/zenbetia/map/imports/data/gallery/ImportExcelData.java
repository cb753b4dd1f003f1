/*
 * Reads pipe points from the first sheet of an .xls workbook and stores them as one pipe in a
 * named network of a workspace. importPipe first turns each data row into an AttributeMap in the
 * attributes list and records rows that fail in errors. Only when no row failed does it look up
 * the network's point, segment and pipe layers. In one edit session it deletes pipes whose code
 * equals the file name, then appends a new pipe, one point per parsed row and a segment between
 * each pair of consecutive points, rolling back if any step fails. importPipeJSON turns the
 * outcome into a success or error JSON object.
 */
package com.zenbetia.map.imports.data.gallery;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.network.INetManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 提供Excel管道数据导入
 */
public class ImportExcelData {
	/**
	 * Values parsed from one spreadsheet row; any column not present in the header keeps its zero
	 * default.
	 */
	final class AttributeMap
	{
		public double easting = 0;
		public double northing = 0;
		public double bottomElevation = 0;
		public double insulationDiameter = 0;
		public double pipeOuterDiameter = 0;
		public double groundElevation = 0;
		
		/** 分类码 */
		public int pointType = 0x13;	// 默认是法兰
		
		/** 管中心高程 */
		public double centerElevation = 0;
		
		private AttributeMap(){
			
		}
	}
	
	/** 错误记录结构，记录第几条记录出错，给出错误信息 */
	public static class ImportError{
		/** 错误信息 */
		public String message = "";
		
		/** 具体哪一行 */
		public int row = 0;
	}
	
	public static void main(String[] args) {
		// getWorkspace returns null when the connection throws, so the null check here is the only
		// failure signal.
		IWorkspace space = getWorkspace();
		if (space == null) {
			System.out.println("workspace connection failed");
			return;
		}
		String filepath = "E:\\01项目文档\\武汉管廊\\武汉管廊-奥克污水管.xls";
		String netname = "net";
		
		ImportExcelData ip = new ImportExcelData(space,filepath);
		try {
			JSONObject retString = ip.importPipeJSON(netname);
			System.out.println(retString.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (EcityException e) {
			e.printStackTrace();
		}
	}
	
	public static IWorkspace getWorkspace(){
		ConnectionProperty con = new ConnectionProperty();
		con.connectionmode = "gdb";
		con.dbInfo = new DB_INFO("postgresql","localhost:5432:whgltest","postgres","<password>",1,2); 
		IWorkspace space = null;
		try {
			space = WorkspaceFactory.getWorkspace(con);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return space;
	}
	
	// 工作空间
	private IWorkspace workspace = null;
	// excel文件路径
	private String filePath = "";
	// 属性对应关系
	private List<AttributeMap> attributes = new ArrayList<AttributeMap>();
	// 读取错误
	private List<ImportError> errors = new ArrayList<ImportError>();
	
	public ImportExcelData(IWorkspace w,String filepath){
		this.workspace = w;
		this.filePath = filepath;
	}
	
	/** 获取错误信息 */
	public List<ImportError> getErrors(){
		// Returns the live list, which the next importPipe call clears and refills.
		return errors;
	}
	
	/** 执行导入管道数据 */
	public JSONObject importPipeJSON(String netName) throws EcityException, JSONException {
		JSONObject retObj = new JSONObject();
		try
		{
			this.importPipe(netName);
			retObj.put("success", true);
			// The count is the number of rows with coordinates, which is also the number of points
			// written.
			retObj.put("count",attributes.size());
		}
		catch(EcityException e)
		{
			e.printStackTrace();
			retObj.put("success", false);
			retObj.put("message", e.getMessage());
			// Row errors exist only when parsing failed; for a storage failure the list is empty
			// and only the message is returned.
			if (errors.size() > 0){
				JSONArray errorArray = new JSONArray();
				for(int i = 0;i<errors.size();i++){
					JSONObject obj = new JSONObject();
					obj.put("row", errors.get(i).row);
					obj.put("message", errors.get(i).message);
					errorArray.put(obj);
				}
				retObj.put("errors", errorArray);
			}
		}
		
		return retObj;
	}
	
	/** 导入excel文件管道数据 */
	public void importPipe(String netName) throws EcityException
	{
		// Both lists are reset so one instance can import repeatedly without mixing results.
		errors.clear();
		attributes.clear();
		try
		{
			// 1.打开excel文件
			File excelFile = new File(filePath);
			if (!excelFile.exists()){
				throw new EcityException(filePath + "文件不存在");
			}
			
			// 读取excel
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(filePath));
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			HSSFSheet sheet = wb.getSheetAt(0);
			// getLastRowNum is a zero-based index, so the loop below runs through it inclusively,
			// starting at 1 to skip the header.
			int lastLine = sheet.getLastRowNum();
			HSSFRow headRow = sheet.getRow(0);
			// getLastCellNum is one past the last cell index, which is why the column loop uses a
			// strict less-than.
			short lastColumn = headRow.getLastCellNum();
			
			for(int row = 1;row <= lastLine ;row++)
			{
				HSSFRow dataRow = sheet.getRow(row);
				if (dataRow == null) continue;
				
				// A failure here, such as reading text from a numeric cell, is recorded against
				// the zero-based sheet row and parsing continues.
				try
				{
					AttributeMap map = new AttributeMap();
					for(int col = 0; col < lastColumn ; col ++)
					{
						HSSFCell dataCell = dataRow.getCell(col);
						if (dataCell == null) continue;
						
						HSSFCell headCell = headRow.getCell(col);
						// Columns are matched by substring of the header text, so a header cell
						// that is missing or not text makes every row fail.
						String header = headCell.getStringCellValue();
						if (header.contains("E坐标")){
							map.easting = dataCell.getNumericCellValue();
						}else if (header.contains("N坐标")){
							map.northing = dataCell.getNumericCellValue();
						}else if (header.contains("管底高程")){
							map.bottomElevation = dataCell.getNumericCellValue();
						}else if (header.contains("保温层口径")){
							map.insulationDiameter = dataCell.getNumericCellValue();
						}else if (header.contains("地面高程")){
							map.groundElevation = dataCell.getNumericCellValue();
						}else if (header.contains("管道外口径")){
							map.pipeOuterDiameter = dataCell.getNumericCellValue();
						}else if (header.contains("管点类型")){
							String stringValue = dataCell.getStringCellValue();
							if (stringValue.contains("拐点")){
								map.pointType = 0x12;
							}else if (stringValue.contains("三通")){
								map.pointType = 9;
							}else if (stringValue.contains("法兰")){
								map.pointType = 0x13;
							}
						}
					}
					
					// A row is skipped only when both coordinates are near zero; a row with just
					// one zero coordinate is still imported.
					if (Math.abs(map.easting) < 1e-6 && Math.abs(map.northing) < 1e-6){
						continue;	// 无坐标信息的点不导入
					}
					// Adds half the insulation diameter divided by 1000, e.g. bottom 10.0 and
					// diameter 400 give 10.0 + 0.2 = 10.2.
					map.centerElevation = map.bottomElevation + map.insulationDiameter/1000/2;
					attributes.add(map);
				}
				catch(Exception ex)
				{
					ImportError error = new ImportError();
					error.message = ex.getMessage();
					error.row = row;
					errors.add(error);
				}
			}

		}
		catch(Exception ex)
		{
			// The missing-file exception thrown above is also caught here and rewrapped with the
			// same message.
			throw new EcityException(ex.getMessage());
		}
		
		// Any bad row stops the whole import before the database is touched; the rows stay
		// available through getErrors.
		if (errors.size() > 0){
			throw new EcityException("data is error!");
		}
		else
		{
			// 入库
			// 判断网是否存在
			DbMetaInfo metaInfo = workspace.getMetaManager().getDbMeta(netName);
			if (metaInfo == null){
				String msg2 = "网:" + netName + "不存在!";
				System.out.println(msg2);
				throw new EcityException("网:" + netName + "不存在!");
			}
			
			String f = filePath.replace("\\", "/");		// 防止平台差异
			// The pipe code is the file name without its extension, e.g. "a/b/line-1.xls" becomes
			// "line-1"; the name must contain a dot.
			String pipeNum = f.substring(f.lastIndexOf("/") + 1);
			pipeNum = pipeNum.substring(0, pipeNum.lastIndexOf("."));
			
			// 获取dno：geo_type 1=管点 0=管段 4=管线
			int pointDno = 0;
			int lineDno = 0;
			int pipeDno = 0;
			// If several layers share a geometry type, the last one wins; a type with no layer
			// leaves its number at 0.
			for(int i = 0;i<metaInfo.getNet().size();i++)
			{
				DbMetaNetFeature bf = metaInfo.getNet().get(i);
				if (bf.getGeo_type() == 1)
					pointDno = bf.getDno();
				else if (bf.getGeo_type() == 0)
					lineDno = bf.getDno();
				else if (bf.getGeo_type() == 4)
					pipeDno = bf.getDno();
			}

			workspace.startEdit();
			try
			{
				// 清空管线记录
				IFeatureClass pipeclass = workspace.getNetFeatureClass(netName, pipeDno);
				QueryFilter filter = new QueryFilter();
				// Single quotes are doubled so the code stays one SQL literal, e.g. a'b becomes
				// 'a''b'.
				filter.setWhere("管线编码='" + pipeNum.replace("'", "''") + "'");
				filter.setReturnGeometry(false);
				List<Feature> pipes = pipeclass.search(filter);
				Feature pipe = null;
				for(Feature temp : pipes)
				{
					// The last matching pipe is kept after its deletion so its field values can
					// seed the replacement.
					pipe = temp;
					workspace.getNetManager(netName).deletePipe(pipeDno, pipe.getOID(), 2);
				}
				
				List<Long> pointIds = new ArrayList<Long>();
				
				INetManager manager = workspace.getNetManager(netName);
	
				pipeclass = workspace.getNetFeatureClass(netName, pipeDno);
				Feature pipeFeature = pipeclass.createFeature();
				// 从已删除的管线中把属性值赋予新增的管线
				if (pipe != null){
					for(int j = 0;j< pipeclass.getFields().size();j++){
						String fieldName = pipeclass.getFields().get(j).getName();
						// Every field is copied, and 管线编码 is then set afterwards so it always
						// equals the file-derived code.
						pipeFeature.setValue(fieldName, pipe.getObjectValue(fieldName));
					}
				}
				
				pipeFeature.setValue("管线编码", pipeNum);
				
				long pipeid = pipeclass.append(pipeFeature);
				
				IFeatureClass pointClass = workspace.getNetFeatureClass(netName, pointDno);
				for(int i = 0;i<attributes.size();i++){
					try
					{
						AttributeMap amap = attributes.get(i);
						Feature pointFeature = pointClass.createFeature();
						pointFeature.setValue("坐标e", amap.easting);
						pointFeature.setValue("坐标n", amap.northing);
						pointFeature.setValue("管底高程", amap.bottomElevation);
						pointFeature.setValue("管中心点高程", amap.centerElevation);
						pointFeature.setValue("地面高程", amap.groundElevation);
						pointFeature.setValue("分类码", amap.pointType);
						
						// 设置几何
						Point p = new Point();
						p.setX(amap.easting);
						p.setY(amap.northing);
						p.setZ(amap.centerElevation);
						pointFeature.setGeometry(p);
						// Point ids are stored in row order; the segment loop relies on index i of
						// pointIds matching index i of attributes.
						pointIds.add(manager.appendPoint(pointDno, pointFeature));
					}
					catch(Exception ex){
						// The index reported is the position among imported rows, not the sheet
						// row, since rows without coordinates were skipped.
						throw new EcityException("第" 
								+ i 
								+ "条记录管点入库时出错"
								+ ex.getCause()
								+ ":"
								+ ex.getMessage()
								);
					}
				}
				
				IFeatureClass pipeSegmentClass = workspace.getNetFeatureClass(netName, lineDno);
				// N points yield N-1 segments, each joining point i to point i+1; with fewer than
				// two points no segment is written.
				for(int i = 0;i<attributes.size() - 1;i++)
				{
					try
					{
						AttributeMap bmap = attributes.get(i);
						AttributeMap emap = attributes.get(i+1);
						
						Feature pipeSegFeature = pipeSegmentClass.createFeature();
						pipeSegFeature.setValue("管径", bmap.pipeOuterDiameter);
						pipeSegFeature.setValue("外管径", bmap.insulationDiameter);
						// Wall thickness is half the diameter difference, e.g. insulation 400 and
						// outer 300 give 50; both come from the start point.
						pipeSegFeature.setValue("保温层厚", (bmap.insulationDiameter - bmap.pipeOuterDiameter)/2);
						pipeSegFeature.setValue("pipeid", pipeid);
						
						Polyline geo = new Polyline();
						List<Path> paths = new ArrayList<Path>();
						Path path = new Path();
						List<Point> points = new ArrayList<Point>();
						
						Point p1 = new Point();
						p1.setX(bmap.easting);
						p1.setY(bmap.northing);
						p1.setZ(bmap.centerElevation);
						points.add(p1);
						
						Point p2 = new Point();
						p2.setX(emap.easting);
						p2.setY(emap.northing);
						p2.setZ(emap.centerElevation);
						points.add(p2);

						path.setPointArray(points);
						paths.add(path);
						geo.setPaths(paths);
						
						pipeSegFeature.setGeometry(geo);
						manager.appendLine(lineDno, pipeSegFeature, pointDno, pointIds.get(i), pointDno, pointIds.get(i+1));
					}
					catch(Exception ex){
						throw new EcityException("第" 
								+ i 
								+ "条记录管段入库时出错"
								+ ex.getCause()
								+ ":"
								+ ex.getMessage()
								);
					}
					
				}
		
				// endEdit sits inside the try, so a failure while committing also triggers the
				// rollback.
				workspace.endEdit();
			}
			catch(Exception ex){
				workspace.rollbackEdit();
				throw new EcityException(ex);
			}
		}
	}
}
