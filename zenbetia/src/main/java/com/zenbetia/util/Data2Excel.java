/*
 * Exports query and identify responses to .xlsx files with Apache POI. Each public method builds a
 * fresh XSSF workbook and lays out every sheet the same way: row 0 holds a generation timestamp,
 * row 1 holds bordered header cells with field aliases, and each result gets one row from row 2
 * on. After filling a sheet, the method auto-sizes its columns and writes the workbook to the
 * given path. Fields named gid or objectid, in any case, are never written. IdentifyResponse2Excel
 * groups results by layer and delegates each group to writeLayerSheet, which takes its sheet name
 * and columns from the DbMetaSet metadata.
 */
package com.zenbetia.util;

import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.IdentifyResponse.ResultInfo;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.exception.EcityException;

import java.awt.Color;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Holds only static helpers and no fields, so separate calls share no state and need no call
 * order.
 */
public class Data2Excel {
	/**
	 * 把查询结果转换为Excel
	 */
	public static void QueryResponse2Excel(String excelFileName, String sheetName, QueryResponse qr) throws EcityException {
		// The workbook stays in memory until the final write, so a large response is held entirely
		// in memory.
		Workbook wb;
		try {
			wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
		} catch (Exception e) {
			throw new EcityException("It cause Error on CREATING excel workbook: ");
		}
		
		// A null or empty name falls back to "sheet1", so createSheet always receives a non-empty
		// name.
		if(sheetName==null || sheetName.length()==0) {
			sheetName = "sheet1";
		}
		Sheet sheet = wb.createSheet(sheetName);
		// Row 0 holds only the timestamp in column A; the header row and data rows sit below it.
		Row row = sheet.createRow(0);
		row.setHeightInPoints((float)18);
		Cell cell = row.createCell(0, CellType.STRING);
		// SimpleDateFormat uses the JVM default time zone, so the stamp shows the server's local
		// time.
		cell.setCellValue("制表时间:"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		
		
		row = sheet.createRow(1);
		row.setHeightInPoints((float)18);
		List<FieldInfo> fieldsList = new ArrayList<FieldInfo>();
		Map<String,FieldInfo> fields = new HashMap<String,FieldInfo>();
		Map<String,Integer> fieldsIndex = new HashMap<String,Integer>();
		// Builds three views of the kept fields: the list fixes column order, the name map tests
		// membership, and the index map gives each name its column. For example, response fields
		// [GID, name, type] give name column 0 and type column 1.
		for(int i=0;i<qr.fields.size();i++) {
			if(qr.fields.get(i).name.equalsIgnoreCase("gid")==false && qr.fields.get(i).name.equalsIgnoreCase("objectid")==false) {
				fieldsList.add(qr.fields.get(i));
				fields.put(qr.fields.get(i).name, qr.fields.get(i));
				fieldsIndex.put(qr.fields.get(i).name,fieldsList.size()-1);
			}
		}
		for(int i=0;i<fieldsList.size();i++) {
			cell = row.createCell(i, CellType.STRING);
			cell.setCellStyle(createBorderedCellStyle(wb));
			cell.setCellValue(fieldsList.get(i).alias);
		}
		int rowIndex = 2;
		// Each feature gets one row. Each attribute is placed by an exact, case-sensitive key
		// lookup, so attribute order does not matter. Keys with no kept field, including gid and
		// objectid, are dropped, and a field with no attribute leaves its cell empty.
		for(int i=0;i<qr.features.size();i++) {
			row = sheet.createRow(rowIndex++);
			row.setHeightInPoints((float)18);
			List<AttributeValue> attList = qr.features.get(i).attributes;
			int colIndex = 0;
			for(int j = 0; j<attList.size();j++) {

				String fieldName = attList.get(j).key;
				if(fields.containsKey(fieldName)) {
					colIndex = fieldsIndex.get(fieldName);
					cell = row.createCell(colIndex, CellType.STRING);
					cell.setCellValue(attList.get(j).value);
				}
					
			}
		}
		
		// Sizing runs after the data is written so that widths fit the longest header or value.
		for(int i=0;i<fieldsList.size();i++) {
			sheet.autoSizeColumn(i);
		}
		FileOutputStream fos;
		try {
			// FileOutputStream replaces any existing file at this path. Any I/O error is rethrown
			// as EcityException carrying only the original message.
			fos = new FileOutputStream(excelFileName);
			wb.write(fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new EcityException("It cause Error on WRITTING excel workbook: "+e.getMessage());
		}
	}

	/**
	 * 把查询结果转换为Excel
	 */
	public static void QueryResponse2Excel1(String excelFileName, String sheetName, List<DbMetaField> fieldList, QueryResponse qr) throws EcityException{
		Workbook wb;
		try {
			wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
		} catch (Exception e) {
			throw new EcityException("It cause Error on CREATING excel workbook: "+e.getMessage());
		}
		
		if(sheetName==null || sheetName.length()==0) {
			sheetName = "sheet1";
		}
		Sheet sheet = wb.createSheet(sheetName);
		Row row = sheet.createRow(0);
		row.setHeightInPoints((float)18);
		Cell cell = row.createCell(0, CellType.STRING);
		cell.setCellValue("制表时间:"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		
		
		row = sheet.createRow(1);
		row.setHeightInPoints((float)18);
		List<DbMetaField> fieldsList = new ArrayList<DbMetaField>();
		Map<String,DbMetaField> fields = new HashMap<String,DbMetaField>();
		Map<String,Integer> fieldsIndex = new HashMap<String,Integer>();
		
		String fieldName;
		String fieldNames="";
		// Joins the kept response field names into a comma-terminated string, for example
		// "name,type,". The next loop tests against this string so that only metadata fields the
		// response actually returned become columns.
		for(int i=0;i<qr.fields.size();i++) {
			if(qr.fields.get(i).name.equalsIgnoreCase("gid")==false && qr.fields.get(i).name.equalsIgnoreCase("objectid")==false) {
				fieldNames += qr.fields.get(i).name+",";
			}
		}
		for(int i=0;i<fieldList.size();i++) {
			fieldName = fieldList.get(i).getName();
			// Column order follows the metadata list, not the response. The name is searched with
			// a trailing comma so that it matches a whole entry's end in the joined string.
			if(fieldName.equalsIgnoreCase("gid")==false && fieldName.equalsIgnoreCase("objectid")==false && fieldNames.indexOf(fieldName+",")!=-1) {
				fieldsList.add(fieldList.get(i));
				fields.put(fieldName, fieldList.get(i));
				fieldsIndex.put(fieldName,fieldsList.size()-1);
			}
		}
		
		for(int i=0;i<fieldsList.size();i++) {
			cell = row.createCell(i, CellType.STRING);
			cell.setCellStyle(createBorderedCellStyle(wb));
			cell.setCellValue(fieldsList.get(i).getAlias());
		}
		int colIndex;
		int rowIndex = 2;
		// Values are placed by the same exact-key lookup as in QueryResponse2Excel, keyed by the
		// metadata names.
		for(int i=0;i<qr.features.size();i++) {
			row = sheet.createRow(rowIndex++);
			row.setHeightInPoints((float)18);
			List<AttributeValue> attList = qr.features.get(i).attributes;
			for(int j = 0; j<attList.size();j++) {

				fieldName = attList.get(j).key;
				if(fields.containsKey(fieldName)) {
					DbMetaField cdfield = fields.get(fieldName);
					colIndex = fieldsIndex.get(fieldName);
					cell = row.createCell(colIndex, CellType.STRING);
					cell.setCellValue(attList.get(j).value);
				}
					
			}
		}
		
		for(int i=0;i<fieldsList.size();i++) {
			sheet.autoSizeColumn(i);
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(excelFileName);
			wb.write(fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new EcityException("It cause Error on WRITTING excel workbook: "+e.getMessage());
		}
	}

	/**
	 * Uses the same layout and filtering as QueryResponse2Excel1, but takes its columns from
	 * AttField metadata keyed by getColname. Each value is also passed through the field's list of
	 * database-to-display value pairs before it is written.
	 */
	public static void QueryResponse2Excel2(String excelFileName, String sheetName, List<AttField> fieldList, QueryResponse qr) throws EcityException{
		Workbook wb;
		try {
			wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
		} catch (Exception e) {
			throw new EcityException("It cause Error on CREATING excel workbook: "+e.getMessage());
		}
		
		if(sheetName==null || sheetName.length()==0) {
			sheetName = "sheet1";
		}
		Sheet sheet = wb.createSheet(sheetName);
		Row row = sheet.createRow(0);
		row.setHeightInPoints((float)18);
		Cell cell = row.createCell(0, CellType.STRING);
		cell.setCellValue("制表时间:"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		
		
		row = sheet.createRow(1);
		row.setHeightInPoints((float)18);
		List<AttField> fieldsList = new ArrayList<AttField>();
		Map<String,AttField> fields = new HashMap<String,AttField>();
		Map<String,Integer> fieldsIndex = new HashMap<String,Integer>();
		
		String fieldName;
		String fieldNames="";
		for(int i=0;i<qr.fields.size();i++) {
			if(qr.fields.get(i).name.equalsIgnoreCase("gid")==false && qr.fields.get(i).name.equalsIgnoreCase("objectid")==false) {
				fieldNames += qr.fields.get(i).name+",";
			}
		}
		for(int i=0;i<fieldList.size();i++) {
			fieldName = fieldList.get(i).getColname();
			if(fieldName.equalsIgnoreCase("gid")==false && fieldName.equalsIgnoreCase("objectid")==false && fieldNames.indexOf(fieldName+",")!=-1) {
				fieldsList.add(fieldList.get(i));
				fields.put(fieldName, fieldList.get(i));
				fieldsIndex.put(fieldName,fieldsList.size()-1);
			}
		}
		
		for(int i=0;i<fieldsList.size();i++) {
			cell = row.createCell(i, CellType.STRING);
			cell.setCellStyle(createBorderedCellStyle(wb));
			cell.setCellValue(fieldsList.get(i).getAlias());
		}
		int colIndex;
		int rowIndex = 2;
		for(int i=0;i<qr.features.size();i++) {
			row = sheet.createRow(rowIndex++);
			row.setHeightInPoints((float)18);
			List<AttributeValue> attList = qr.features.get(i).attributes;
			for(int j = 0; j<attList.size();j++) {

				fieldName = attList.get(j).key;
				if(fields.containsKey(fieldName)) {
					AttField cdfield = fields.get(fieldName);
					colIndex = fieldsIndex.get(fieldName);
					cell = row.createCell(colIndex, CellType.STRING);
					String value = attList.get(j).value;
					// 把数据库值替换为显示值
					for(int k=0;k<cdfield.getListFldval().size();k++) {
						// The first pair whose dbval equals the value, ignoring case, supplies the
						// display text. For example, a value "1" with a pair dbval "1" is written
						// as that pair's dispval. A value with no matching pair is written
						// unchanged.
						if(cdfield.getListFldval().get(k).getDbval().equalsIgnoreCase(value)) {
							value = cdfield.getListFldval().get(k).getDispval();
							break;
						}
					}
					cell.setCellValue(value);
				}
					
			}
		}
		
		for(int i=0;i<fieldsList.size();i++) {
			sheet.autoSizeColumn(i);
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(excelFileName);
			wb.write(fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new EcityException("It cause Error on WRITTING excel workbook: "+e.getMessage());
		}
	}

	/**
	 * Writes one sheet per distinct layerId in the response. There is no sheet-name parameter,
	 * because writeLayerSheet takes each name from the metadata.
	 */
	public static void IdentifyResponse2Excel(String excelFileName, DbMetaSet pDbMetaSet, IdentifyResponse qr) throws EcityException {
		Workbook wb;
		try {
			wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
		} catch (Exception e) {
			throw new EcityException("It cause Error on CREATING excel workbook: "+e.getMessage());
		}
		
		// 按图层分组
		Hashtable<Integer, List<ResultInfo>> resultMap = new Hashtable<Integer, List<ResultInfo>>();
		List<ResultInfo> resultList;
		int layerIndex;
		// Within each layer, results keep their response order. A layer's list is created only
		// when its first result is added, so no group passed on is ever empty.
		for(int i=0;i<qr.results.size();i++) {
			ResultInfo result = qr.results.get(i);
			layerIndex = result.layerId;
			if(resultMap.containsKey(layerIndex)==false) {
				resultList = new ArrayList<ResultInfo>();
				resultMap.put(layerIndex, resultList);
			} else {
				resultList = resultMap.get(layerIndex);
			}
			resultList.add(result);
		}
		
		// Hashtable enumeration does not follow insertion order, so sheet order in the file need
		// not match the order of layers in the response.
		Enumeration<Integer> keys = resultMap.keys();
		while(keys.hasMoreElements()) {
			layerIndex = keys.nextElement();
			resultList = resultMap.get(layerIndex);
			writeLayerSheet(wb, resultList, layerIndex, pDbMetaSet);
		}
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(excelFileName);
			wb.write(fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new EcityException("It cause Error on WRITTING excel workbook: "+e.getMessage());
		}
	}
	
	/**
	 * Resolves the sheet name and column set for one layer from the metadata, then writes a sheet
	 * in the shared layout. It relies on resultList holding at least one entry when no metadata
	 * fields are found.
	 */
	private static void writeLayerSheet(Workbook wb, List<ResultInfo> resultList, int layerIndex, DbMetaSet pDbMetaSet) {
		List<DbMetaField> fieldList=null;
		List<DbMetaNetFeature> dbMetaNetFeatureList;
		List<DbMetaInfo> dbMetaInfoList;
		String sheetName = "";
		
		dbMetaInfoList = pDbMetaSet.getListDbMetaInfo();
		// An info entry that has net features is searched by each feature's layer id; a match
		// supplies both the alias as sheet name and a field list. An entry without net features
		// matches on its own layer id and supplies only its description, leaving fieldList null.
		for(int i=0;i<dbMetaInfoList.size();i++) {
			DbMetaInfo dbMetaInfo = dbMetaInfoList.get(i);
			if(dbMetaInfo.getNet().size()>0) {
				dbMetaNetFeatureList = dbMetaInfo.getNet();
				int j;
				for(j=0;j<dbMetaNetFeatureList.size();j++) {
					DbMetaNetFeature dbMetaNetFeature = dbMetaNetFeatureList.get(j);
					if(dbMetaNetFeature.getLayerid() == layerIndex) {
						sheetName = dbMetaNetFeature.getDalias();
						fieldList = dbMetaNetFeature.getListField();
						break;
					}
				}
				// The inner loop ends before the list size only when it broke on a match, so this
				// stops the outer search at the first hit.
				if(j<dbMetaNetFeatureList.size()) {
					break;
				}
			} else {
				if(dbMetaInfo.getLayerid()==layerIndex) {
					sheetName = dbMetaInfo.getDescripe();
					break;
				}
			}
		}
		
		List<FieldInfo> fieldsList = new ArrayList<FieldInfo>();
		// Without metadata fields, the columns come from the first result's attribute keys, with
		// each key used as its own alias. Keys that appear only in later results get no column.
		if(fieldList==null) {
			ResultInfo resultInfo = resultList.get(0);
			FieldInfo fieldInfo;
			for(int i=0;i<resultInfo.attributes.size();i++) {
				fieldInfo = new FieldInfo();
				fieldInfo.name = resultInfo.attributes.get(i).key;
				fieldInfo.alias = resultInfo.attributes.get(i).key;
				fieldsList.add(fieldInfo);
			}
		} else {
			FieldInfo fieldInfo;
			for(int i=0;i<fieldList.size();i++) {
				// System fields and gid/objectid are left out, so they never appear as columns.
				if(fieldList.get(i).isSystemField() == false && fieldList.get(i).getName().equalsIgnoreCase("gid")==false && fieldList.get(i).getName().equalsIgnoreCase("objectid")==false) {
					fieldInfo = new FieldInfo();
					fieldInfo.name = fieldList.get(i).getName();
					fieldInfo.alias = fieldList.get(i).getAlias();
					fieldsList.add(fieldInfo);
				}
			}
		}
		
		// The name can still be empty here when no metadata entry matched the layer, or when the
		// match carried an empty name.
		if(sheetName==null || sheetName.length()==0) {
			sheetName = "sheet1";
		}
		Sheet sheet = wb.createSheet(sheetName);
		Row row = sheet.createRow(0);
		row.setHeightInPoints((float)18);
		Cell cell = row.createCell(0, CellType.STRING);
		cell.setCellValue("制表时间:"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		
		//建立表头
		row = sheet.createRow(1);
		row.setHeightInPoints((float)18);
		for(int i=0;i<fieldsList.size();i++) {
			cell = row.createCell(i, CellType.STRING);
			cell.setCellStyle(createBorderedCellStyle(wb));
			cell.setCellValue(fieldsList.get(i).alias);
		}
		
		//填充数据
		int rowIndex = 2;
		int colIndex = 0;
		// For each header field in order, the attributes are scanned for the first key equal to
		// the field name, ignoring case. colIndex moves right only when a value is written.
		for(int i=0;i<resultList.size();i++) {
			row = sheet.createRow(rowIndex++);
			row.setHeightInPoints((float)18);
			List<AttributeValue> attList = resultList.get(i).attributes;
			colIndex = 0;
			for(int j = 0;j<fieldsList.size();j++) {
				for(int k=0;k<attList.size();k++) {
					String key = attList.get(k).key;
					if(key.equalsIgnoreCase(fieldsList.get(j).name)) {
						cell = row.createCell(colIndex++, CellType.STRING);
						cell.setCellValue(attList.get(k).value);
						break;
					}
				}
			}
		}
		
		// Sizing happens per sheet, after that sheet's rows are filled.
		for(int i=0;i<fieldsList.size();i++) {
			sheet.autoSizeColumn(i);
		}
	}
	
	//设置单元格风格
	private static CellStyle createBorderedCellStyle(Workbook workbook) {
        // Each call adds a new style and font to the workbook. Callers invoke it once per header
        // cell, so a header of n columns adds n styles.
        CellStyle style = workbook.createCellStyle();
        style.setAlignment(HorizontalAlignment.forInt(2));
		style.setVerticalAlignment(VerticalAlignment.forInt(1));
		Font font = workbook.createFont();
		font.setFontHeightInPoints((short)12);
		// The font is set by name only, so what is displayed depends on the fonts available where
		// the file is opened.
		font.setFontName("宋体");
		style.setFont(font );
        style.setWrapText(true);
		// The same border is set on all four sides. The colour setters need the XSSFCellStyle
		// cast, which holds because every caller creates an XSSFWorkbook.
		style.setBorderBottom(BorderStyle.valueOf((short)4));
	    style.setBorderLeft(BorderStyle.valueOf((short)4));
	    style.setBorderRight(BorderStyle.valueOf((short)4));
	    style.setBorderTop(BorderStyle.valueOf((short)4));
	    ((XSSFCellStyle)style).setBottomBorderColor(new XSSFColor(Color.lightGray, null));
	    ((XSSFCellStyle)style).setTopBorderColor(new XSSFColor(Color.lightGray, null));
	    ((XSSFCellStyle)style).setLeftBorderColor(new XSSFColor(Color.lightGray, null));
	    ((XSSFCellStyle)style).setRightBorderColor(new XSSFColor(Color.lightGray, null));
        
        // The foreground fill colour shows only once a fill pattern is set, so the two settings go
        // together.
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());  
        style.setFillPattern(FillPatternType.forInt(1));   
        return style;
    }
}
