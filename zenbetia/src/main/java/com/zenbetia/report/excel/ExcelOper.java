/*
 * Fills a legacy .xls template from a list of DataTables and writes the result to a file.
 * exportXls loads the template into the static workbook that every helper reads. collectXlsInfos
 * then scans each sheet for card tags, which put one value into one cell, and list tags, which put
 * one column per cell and one record per row. The main loop writes card values, grows template
 * rows for list tags through copyRowsBelow and shiftTagRows, merges columns and fills list cells.
 * Optional pictures are anchored on the first sheet before saveWorkbook evaluates collected
 * formulas and writes the file.
 */
package com.zenbetia.report.excel;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.util.CellRangeAddress;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * excel 生成、填充、读模板工具
 * excel  2003版本的读写
 * 
 * 整体结构，
 * 时间点1： 输入的是 dataTables List，输出xls文件（list卡片）  
 * 时间点2:  按list解析模板文件，存放到xlsinfos （含数据） 
 * 时间点3： 根据xlsinfos 填充excel
 *
 */
public class ExcelOper {
	
	/**
	 * Loaded by exportXls; collectXlsInfos, the fill steps and saveWorkbook all read this field,
	 * so none of them works before a template is opened.
	 */
	private static HSSFWorkbook workbook = null;
	
	/**
	 * Cells whose formulas saveWorkbook replaces with their computed values before writing.
	 */
	private static List<Cell> formulaCells = new ArrayList<Cell>();
	
	/**
	 * 增加  images 的输入处理，注意只支持导出微软Excel文件，必须输入目标存储路径
	 * @param refExcelFilePath  模板路径/文件名
	 * @param dts ArrayList<DataTable>
	 * @param excelPath
	 * @param noUse
	 * @param images JSONArray
	 */
	public static void exportXlsImgs(String refExcelFilePath,ArrayList<DataTable> dts,String excelPath,String noUse,JSONArray images) throws Exception{
		// Uses excelPath plus ".html" as the HTML path and saveBakFile true, like the other
		// overloads; only this overload passes pictures.
		exportXls(refExcelFilePath, dts,null, excelPath, excelPath + ".html", true,noUse,images);
	}
	/**
	 * 
	 * @param refExcelFilePath  模板路径/文件名
	 * @param dts ArrayList<DataTable>
	 * @param excelPath
	 * @param noUse
	 */
	public static void exportXls(String refExcelFilePath,ArrayList<DataTable> dts, String excelPath, String noUse) throws Exception{
		// No per-table flags, so every list tag keeps its default of inserting rows.
		exportXls(refExcelFilePath, dts,null, excelPath, excelPath + ".html", true,noUse,null);
	}
	
	/**
	 * 
	 * @param refExcelFilePath  模板路径/文件名
	 * @param dts ArrayList<DataTable>
	 * @param insertNewRowFalgs 标注dataTable是否需要开辟新行，否则会覆盖旧数据
	 * @param excelPath
	 */
	public static void exportXls(String refExcelFilePath,ArrayList<DataTable> dts, ArrayList<Boolean> insertNewRowFalgs,String excelPath,String noUse) throws Exception{
		// Flag k applies to list tags bound to dts[k]; tables past the end of the flag list keep
		// the default of inserting rows.
		exportXls(refExcelFilePath, dts,insertNewRowFalgs, excelPath, excelPath + ".html", true,noUse,null);
	}
	
	/**
	 * 
	 * @param refExcelFilePath  模板路径/文件名
	 * @param dts tabbles
	 * @param insertNewRowFalgs 标注dataTable是否需要开辟新行，否则会覆盖旧数据
	 * @param excelPath
	 * @param saveBakFile 
	 * @param images 图片导入信息
	 */
	public static void exportXls(String refExcelFilePath,ArrayList<DataTable> dts,ArrayList<Boolean> insertNewRowFalgs,String excelPath,String htmlPath,Boolean saveBakFile,String noUse,
			JSONArray images) throws Exception{
		// A missing template is rethrown as a checked Exception with a message; other read errors
		// propagate unchanged.
		try {
			FileInputStream in = new FileInputStream(refExcelFilePath);
			POIFSFileSystem ps = new POIFSFileSystem(in);
			workbook = new HSSFWorkbook(ps);
		} catch (FileNotFoundException e) {
			throw new Exception("模板文件未找到！", e);
		}
		if (workbook != null) {
			workbook.getDocumentSummaryInformation().setCompany("Example Co.");
			workbook.getSummaryInformation().setSubject("本报表由©Example-报表中心自动生成");
		}
		
		//收集excel模板中的导出的信息
		List<XLSInfo> xlsInfos = collectXlsInfos();
		// xlsInfos holds one entry per sheet in index order, so sheetIndex is also the sheet
		// written here.
		for (XLSInfo xlsInfo : xlsInfos) {
			HSSFSheet oldSheet = workbook.getSheetAt(xlsInfo.sheetIndex);
			int sheetIndex = xlsInfo.sheetIndex;
			
			List<CardItem> cardItems = xlsInfo.cardItems;
			
			//根据收集的集合xlsInfos 进行赋值
			for (int j = 0; j < cardItems.size(); j++) {
				// Set once any table supplies this tag; if none does, the tag text in the cell is
				// replaced with two spaces.
				boolean isSuccess = false;
				for (int k = 0; k < dts.size(); k++) {
					// A tag with no table name binds to the first table; a named tag binds to
					// every table with that name, and a later match overwrites an earlier one.
					if (((k == 0 && cardItems.get(j).dsName.equals("")) || dts.get(k).getTableName().equals(cardItems.get(j).dsName))){
						DataTable dt =  filterTableByConditions(dts.get(k), cardItems.get(j).dicts);
						// Only the first row of the filtered table is used; a missing column or an
						// empty table counts as no match.
						if(dt.getColumns().contains(cardItems.get(j).dsColName)&&dt.getRows().size()>0)
						{
							if(cardItems.get(j).col==-1){
								// fullTag runs from '<' to the end of the cell text, so equal
								// lengths mean the cell holds only the tag and the raw object is
								// written, keeping numbers numeric; otherwise the tag is swapped
								// for the string value inside the surrounding text.
								if(cardItems.get(j).fullTag.length()==readCellString(oldSheet, cardItems.get(j).tagRow, cardItems.get(j).tagCol).length()){
									//该单元格只存在标签，格式赋值即可<B000001_OBJECTID>
									writeCell(oldSheet, cardItems.get(j).tagRow, cardItems.get(j).tagCol, dt.getRows().get(0).getObject(cardItems.get(j).dsColName));
								}else{
									//那么标签  用括号包括的内容将被替换
									String v = readCellString(oldSheet, cardItems.get(j).tagRow, cardItems.get(j).tagCol).replace(cardItems.get(j).fullTag, dt.getRows().get(0).getString(cardItems.get(j).dsColName));
									writeCell(oldSheet, cardItems.get(j).tagRow, cardItems.get(j).tagCol,v );
								}
							}
							else{
								// With a position the tag cell is cleared and the value goes to
								// the named cell; (C4) gives row 3, column 2.
								writeCell(oldSheet, cardItems.get(j).tagRow, cardItems.get(j).tagCol,"");
								writeCell(oldSheet,cardItems.get(j).row, cardItems.get(j).col, dt.getRows().get(0).getObject(cardItems.get(j).dsColName));
							}						
							isSuccess = true;
						}
					}
				}
				if(!isSuccess) writeCell(oldSheet, cardItems.get(j).tagRow, cardItems.get(j).tagCol, readCellString(oldSheet, cardItems.get(j).tagRow, cardItems.get(j).tagCol).replace(cardItems.get(j).fullTag, "  "));
			}
			
			List<ListItem> listItems = xlsInfo.listItems;
	
			//新赋值方案          
			//把标签替换为空白
			for (int i = 0; i < listItems.size(); i++) {
				// The tag cell is blanked on the sheet where the tag was found, which may differ
				// from the sheet the tag targets.
				HSSFSheet oldSheet1 = workbook.getSheetAt(listItems.get(i).tagSheetIndex);
				writeCell(oldSheet1,listItems.get(i).tagRow, listItems.get(i).tagCol, "");
				
				for(int k = 0; k < dts.size(); k ++){
					// If several tables match, the last one sets both the data source and the
					// flag.
					if(( k == 0 && listItems.get(i).dsName.equals("")) ||  dts.get(k).getTableName().equals(listItems.get(i).dsName)){
						//为每一个指针listItems 添加数据源
						listItems.get(i).dataSource = filterTableByConditions(dts.get(k), listItems.get(i).conditions);
						
						// The flag is picked by the index of the matching table, not by the list
						// tag.
						if(insertNewRowFalgs!=null&&insertNewRowFalgs.size()>k){
							listItems.get(i).isInsertNewRow=insertNewRowFalgs.get(k);
						}
					}
				}
			}
						
			//#0.1 复制行
			// 按起始行相同计数，
			List<InsertNewRowsTempClass> insertNewrowsList = new ArrayList<InsertNewRowsTempClass>();
			// Works out an exclusive endRow for each list tag. Tags that overwrite span as many
			// rows as their table; tags that insert are grouped by startRow so a shared template
			// row is grown only once. A tag whose table was never found keeps endRow -1, and the
			// fill loop skips it.
			for(int i=0;i<listItems.size();i++){
				ListItem listItem = listItems.get(i);
				if(!listItem.isInsertNewRow){
					if(listItem.dataSource!=null){
						DataTable dataSource = listItem.dataSource;
						listItem.endRow = listItem.startRow + dataSource.getRows().size();
					}
				}
				else if(listItem.endRow==-1){
					InsertNewRowsTempClass tempClass= null;
					for(InsertNewRowsTempClass tempClass1 :insertNewrowsList ){
						if(tempClass1.startRow==listItem.startRow) tempClass=tempClass1;
					}
					if(tempClass==null){
						tempClass = new InsertNewRowsTempClass(listItem.startRow);
						insertNewrowsList.add(tempClass);
					}
					if(listItem.dataSource!=null){
						DataTable dataSource = listItem.dataSource;
						tempClass.dataSourceRowCount.add(dataSource.getRows().size());
						listItem.endRow = listItem.startRow + dataSource.getRows().size();
					}			
				}
			}
			// Grows each group's template row to its largest row count. With groups at rows 5 and
			// 10 and maxima 4 and 2, row 5 becomes rows 5-8 and the rows below move down 3, so the
			// second group starts at 13 and covers rows 13-14.
			for(int i=0;i<insertNewrowsList.size();i++){
				int dc = 0;
				InsertNewRowsTempClass tempClass = insertNewrowsList.get(i);
				for(int count:tempClass.dataSourceRowCount){
					if(count>dc) dc=count;
				}
				//最后的正式复制行，
				copyRowsBelow(workbook.getSheetAt(xlsInfo.sheetIndex),tempClass.startRow, dc);
				
				//每次替换完成后，其它标签处理
				shiftTagRows(xlsInfos,sheetIndex,dc,tempClass.startRow);
				//更新运算的数据行数，				
				for (int j = i+1; j < insertNewrowsList.size(); j++){
					InsertNewRowsTempClass nextObj = insertNewrowsList.get(j);
					nextObj.startRow += dc-1;
				}
			}
			//#0.2 列向合并单元格
			for(ListItem item:listItems){
				// The col attribute lists column letters such as "A,C", each merged vertically
				// over the tag's filled rows.
				String colMerge = item.findSingleAttr("col");
				if(colMerge!="")
				{
					//有0(A)属性，则需要合并
					String[] s = colMerge.split(",");
					for (int j = 0; j < s.length; j++) {
						int colIndex = columnLetterToIndex(s[j]);
						// Only indexes 0-254 are merged, and only when the tag spans at least one
						// row; startRow 4 and endRow 7 in column A give the region A5:A7.
						if(colIndex>=0 && colIndex < 0xff && item.endRow>item.startRow){
							oldSheet.addMergedRegion(new CellRangeAddress(item.startRow, item.endRow-1, colIndex, colIndex));
						}
					}
				}
			}
	
			// #1 lst 赋值 逐行赋值，列是for的内循环
			for(int i=0;i<listItems.size();i++){
				ListItem item = listItems.get(i);
				int startRow = item.startRow;
				int endRow = item.endRow;
				
				DataTable dt = item.dataSource;
				
			    // Writes one record per row and one listed column per cell, left to right from
			    // startCol; a cell whose column is missing, or whose row is past the table's last
			    // row, is blanked. startRow 4, startCol 1, columns a,b and 2 rows fill B5:C6. dt
			    // is null only when endRow is -1, and then no row runs.
			    for (int k = startRow; k < endRow; k++)   
			    {
			        // 单元格赋值，逐列赋值 
				    for (int j = item.startCol ; j < item.startCol + item.dsColNames.size(); j++)   
				    {
				    	if(dt.getColumns().contains(item.dsColNames.get(j - item.startCol))&&dt.getRows().size()>0&&k - startRow <dt.getRows().size())
						  writeCell(oldSheet,k,j, dt.getRows().get(k - startRow).getObject(item.dsColNames.get(j - item.startCol))); //显示
						else
						  writeCell(oldSheet,k,j, "");
				    }   
			    }   
			}  	
		}
		
		//#2 照片插入
		if(images!=null){
			// Pictures always go on the first sheet; each entry needs imgType, imgUrl and an
			// eight-number pos array.
			HSSFSheet oldSheet1 = workbook.getSheetAt(0);
			HSSFPatriarch patriarch = oldSheet1.createDrawingPatriarch();						
	        for (int i = 0; i < images.length(); i++) {
				JSONObject img = images.getJSONObject(i);
				String imgType = img.getString("imgType");
				String imgUrl = img.getString("imgUrl");
				JSONArray pos = img.getJSONArray("pos");
				
				int imgTypeFlag = -1;
				// Only png and jpg are mapped to a workbook picture type.
				if(imgType.equals("png")) imgTypeFlag = HSSFWorkbook.PICTURE_TYPE_PNG;
				else if(imgType.equals("jpg")) imgTypeFlag = HSSFWorkbook.PICTURE_TYPE_JPEG;
				try{
					// The file is decoded and re-encoded in imgType's format to get the bytes to
					// embed; any failure for one picture is printed and that picture is skipped.
					ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();								
					BufferedImage bufferImg = ImageIO.read(new File(imgUrl));
					ImageIO.write(bufferImg,imgType,byteArrayOut);   
					// pos gives, in order, dx1, dy1, dx2, dy2, col1, row1, col2 and row2 for the
					// anchor; resize(1) then sizes the picture to its own dimensions from the
					// top-left cell.
					HSSFClientAnchor anchor = new HSSFClientAnchor(pos.getInt(0), pos.getInt(1), pos.getInt(2), pos.getInt(3), (short)pos.getInt(4), pos.getInt(5), (short)pos.getInt(6), pos.getInt(7));
					anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);//不随单元格移动和缩放
					patriarch.createPicture(anchor, workbook.addPicture(byteArrayOut.toByteArray(), imgTypeFlag)).resize(1);
				}catch(Exception ex){
					ex.printStackTrace();
				}
	        }		
		}
		
		//#3 最后的一个步骤 excelPath 为生成的工作表文件，
		saveWorkbook(excelPath);
		if (!htmlPath.equals("")&& saveBakFile) {
			// html 导出暂不处理
		}
	}
	
	/**
	 * #非常关键，xls保存工作表方法，完成公式计算
	 * @param workbookFilePath
	 */
	private static void saveWorkbook(String workbookFilePath){
		//进行公式运算
		for(int i=0;i<formulaCells.size();i++){
			// evaluateInCell replaces the cell's formula with its computed value, so the saved
			// file holds the result rather than the formula.
			HSSFFormulaEvaluator evaluator = new HSSFFormulaEvaluator(workbook);
			evaluator.evaluateInCell(formulaCells.get(i));
		}
		
		// Write errors are rethrown unchecked, so the caller sees them.
		try (FileOutputStream out = new FileOutputStream(workbookFilePath)) {
			workbook.write(out);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 当执行循环展开的时候，所有标签的位置也需要顺延，针对单个excel
	 * @param endRow 展开点
	 * @param offset 展开行数
	 */
	private static void shiftTagRows(List<XLSInfo> xlsInfos,int sheetIndex,int offset,int endRow){
		// Only items whose tag was found on sheetIndex move, and only rows strictly greater than
		// endRow. Growing row 5 to 4 rows moves a tag at row 7 to row 10, while one at row 5
		// stays.
		for (XLSInfo xlsInfo : xlsInfos) {
			for(CardItem item:xlsInfo.cardItems){
				if(item.tagSheetIndex==sheetIndex){
					item.row +=item.row>endRow ? offset-1 : 0;
					item.tagRow +=item.tagRow>endRow ?offset-1:0;
				}
			}
			for(ListItem item:xlsInfo.listItems){
				if(item.tagSheetIndex==sheetIndex){
					// A list item's start and end move together, so its height is kept; whether it
					// moves depends on startRow, while tagRow is tested on its own.
					int offset2 = (item.startRow>endRow) ? offset-1 : 0;
					item.startRow += offset2;
					item.endRow += offset2;
					item.tagRow +=item.tagRow>endRow ?offset-1:0;
				}
			}
		}				
	}
	
	/**
	 * 收集xls模板中的导出指令
	 * 可以放在对象类中
	 */
	private static List<XLSInfo> collectXlsInfos(){
		// Returns one XLSInfo per sheet in sheet order; a tag that names another sheet is filed
		// under that sheet's entry.
		List<XLSInfo> result = new ArrayList<XLSInfo>();
		//卡片格式 [Map的格式和标签的格式有点不一样，sheet序号1|2 ...] [Map]*
		Pattern pattern_card = Pattern.compile("(<(?:(([^:]{1,20})\\:)?(\\w+)\\.)?(\\w+|[\\u4e00-\\u9fa5]+)>"
				+ "(?:\\(([A-Za-z]{1,3})([0-9]{1,6})\\))?"
				+ "(?:\\[(\\w+)\\=(\\w+)\\])*)"
				+ "[^\\[\\]]*$");//<XXX>[Sheet=2] 或者 <XXX>(sheet1[C4]=cde) 左右各一括号
		//List标签的格式 |[Map]*
		Pattern pattern_list = Pattern.compile("<(?:([^:]{1,20})\\:)?(?:(\\w+)\\.)?(\\w+(\\,(\\w+\\.)?(\\w+|[\\u4e00-\\u9fa5]+))*)>"
				+ "(?:\\(([A-Za-z]{1,3})([0-9]{1,6})(?:([A-Za-z]{1,3})([0-9]{1,6}))?\\))"
				+ "(?:\\[(\\w+)=(\\w+)\\])*"
				+ "(\\{([A-Za-z]{1,10})=([A-Za-z,]{1,3})\\})*"
				+ "\\[(\\d*)?\\]");// <FST_SLICE.FIELD.FIELD.FIELD.FIELD>[A2] 与excel 列对齐
		
		int sheetnum = workbook.getNumberOfSheets();
		int totalRows = 0;
		// Entries exist for every sheet before scanning, because a tag may file itself under a
		// later sheet.
		for (int i = 0; i < sheetnum; i++) result.add(new XLSInfo(i));
		for (int i = 0; i < sheetnum; i++) { 
	      	HSSFSheet oldSheet = workbook.getSheetAt(i);
	      	// Makes Excel recompute the template's formulas when the output is opened.
	      	oldSheet.setForceFormulaRecalculation(true);//设置从模板读取的公式刷新标签
	      	totalRows = oldSheet.getLastRowNum() + 1;
			//逐只分类操作，把能处理的放到具体的sheet的处理之内。
	      	//以工作页为单位，对每个工作页进行扫描，提取标签
			for (int j = 0; j < totalRows; j++) {
				// Only the first 100 columns of each row, A to CV, are scanned for tags.
				for(int k = 0; k < 100; k++) {
					String cellData = readCellString(oldSheet, j, k).trim();
					//判断是否为空
					if (cellData == "") continue;
					Matcher m_card = pattern_card.matcher(cellData);
					while (m_card.find()) {
						//确定索引是哪个一sheet中的
						String _sheetName = m_card.group(3);
						System.out.println(m_card.group(0));
						HSSFSheet newSheet;
						int sheetIndex = i;
						
						//转向其他sheet
						if (_sheetName != null && !_sheetName.equals("")) {
							newSheet = workbook.getSheet(_sheetName);
					        // A tag naming a sheet that does not exist is dropped.
					        if(newSheet == null) continue;
					        sheetIndex = workbook.getSheetIndex(newSheet);
						}
				        int[] ri = parseCellPosition(m_card.group(7),m_card.group(6));
				     	// tagSheetIndex, tagCol and tagRow record the scanned cell (sheet i,
				     	// column k, row j); ri gives the target row and column, or -1 without a
				     	// position.
				     	CardItem _item = new CardItem(i, k, j,m_card.group(5),m_card.group(4) == null ? "" : m_card.group(4),m_card.group(0),ri[1],ri[0]);
				     	
						result.get(sheetIndex).cardItems.add(_item);
					}
					Matcher m_list = pattern_list.matcher(cellData);//单个单元格中只包含一个静态表
					// Only the first list tag in a cell is taken.
					if (m_list.find()) {
						HSSFSheet newSheet;
						System.out.println(m_list.group(0));
						//确定索引是哪个一sheet中的
						String _sheetName = m_list.group(1);
						int sheetIndex = i;
						//转向其他sheet
						if (_sheetName != null && !_sheetName.equals("")) {
							newSheet = workbook.getSheet(_sheetName);
					        if(newSheet == null) continue;
					        sheetIndex = workbook.getSheetIndex(newSheet);
						}
						//添加条目相关信息		
						ListItem _item = new ListItem(m_list.group(2) == null ? "" : m_list.group(2),i, k, j);
						if (m_list.group(5)!=null && m_list.group(8)!=null && m_list.group(7)!=null) {
						}
						// Names are split on commas; any table prefix on the second and later
						// names stays part of the name, so "a,U.b" gives "a" and "U.b".
						String[] s = m_list.group(3).split(",");
						for (int ksplit = 0; ksplit < s.length; ksplit++) _item.dsColNames.add(s[ksplit]);
						int[] ri = null;
						ri = parseCellPosition(m_list.group(8),m_list.group(7));//起始位置，			
						//注意重叠的时候写入的顺序，而定位无关，复用的时候需要  需要注意
						_item.startCol = ri[1];
						_item.startRow = ri[0];
						// -1 marks the item as not yet sized for the row-growing step in
						// exportXls.
						_item.endRow = -1;
						result.get(sheetIndex).listItems.add(_item);
					}
				}
			}
		}
		return result;
	}
	
	 /**
     * 用过滤条件表中数据
     * @param dt
     * @param dicts
     * @return
     */
    private static DataTable filterTableByConditions(DataTable dt, Hashtable<String, String> dicts) {
    	// Empty conditions return the same table. Otherwise rows are removed from a copy, so later
    	// tags using the passed table still see all of its rows.
    	if (dicts.size() == 0) {
            return dt;
        }
        try {
            // Every row of all is appended to the table returned by copyTo, value by value by
            // column index.
            DataTable all = dt;
            dt = all.copyTo();
            for (int i = 0; i < all.getRows().size(); i++) {
                DataRow row = dt.getRows().addNew();
                for (int c = 0; c < all.getColumns().size(); c++)
                    row.setObject(c, all.getRows().get(i).getObject(c));
            }
            // A row survives only if, for each condition whose column the table has, its string
            // value equals the condition value; conditions on absent columns are ignored. {TYPE=2}
            // over TYPE values 1, 2, 2 keeps the last two rows.
            for (String key : dicts.keySet()) {
            	if(dt.getColumns().contains(key))
            	{
            		for (int i = 0; i < dt.getRows().size(); i++)
                    {
                        if (!dicts.get(key).equals(dt.getRows().get(i).getString(key)))
                        {
                            // i-- keeps the index on the row that slides into the removed slot.
                            dt.getRows().remove(i--);
                        }
                    }
            	}              
            }
        } catch (Exception e)
        {
            // On failure the partly filtered copy is returned.
            e.printStackTrace();
        }
        return dt;
    }
    
	//************************写单元格*************************    
    /**一个写函数，通用po，便于控制;
     * 
     * @param sheet
     * @param rowIndex
     * @param colIndex
     * @param writeObject
     */
    private static HSSFCell writeCell(HSSFSheet sheet,int rowIndex,int colIndex,Object writeObject){
        HSSFRow row;
        HSSFCell cell = null;
        
        if ((row = sheet.getRow(rowIndex)) == null) {
            // 如果指定行不存在,则创建该行
            row = sheet.createRow(rowIndex);
        }
        // 存在一个行中单元格很多的现象
        if( (cell = row.getCell(colIndex))== null){
        	cell = row.createCell(colIndex); 
        }

        // null is written as an empty string.
        Object o = writeObject == null ? "" : writeObject;
        // Float, Double and Integer become numeric cells; other number types such as Long fall
        // through and are written as text.
        if (o instanceof Float||o instanceof Double || o instanceof Integer) {
        	 cell.setCellValue(Double.parseDouble(o.toString()));
        } else if (o instanceof String) {
        	cell.setCellValue(o.toString());
        } else {
        	boolean isdateTime = false;
        	if(o instanceof Date){//日期按解析出的毫秒数写入，失败则写入字符串
        		try{
        			// Date.parse reads the Date's toString text back into epoch milliseconds,
        			// which are stored as a plain number, not as an Excel date.
        			cell.setCellValue(java.util.Date.parse(o.toString()));
        			isdateTime = true;
        		}
        		catch(Exception ex){
        			isdateTime = false;
        		}
        	}
        	if(!isdateTime)
        		cell.setCellValue(o.toString());
        }
        return cell;
    }
	//***************************读单元格********************************    
    /**读取单元格的字符串内容
     * 
     * 
     * @param sheet
     * @param rowIndex
     * @param colIndex
     * @return
     */
    private static String readCellString(HSSFSheet sheet,int rowIndex,int colIndex){
    	HSSFRow row; 
        HSSFCell cell;
        if ((row = sheet.getRow(rowIndex)) == null || (cell = row.getCell(colIndex)) == null) {
           return "";
        }
        // 处理不同类型的单元格
        switch (cell.getCellType()) {
            case NUMERIC: 
                return cell.getNumericCellValue() + "";
            case STRING:
                return cell.getStringCellValue().trim();
            default:
                return "";
        }
    }
    
	//***************************快速复制行，重新设到sheet中。*************************************    
    /**在rowIndex行下方复制出新行
     * @param sheet
     * @param rowIndex 被复制的行
     * @param rowCount 展开后的总行数
     */
    private static void copyRowsBelow(HSSFSheet sheet, int rowIndex, int rowCount) {
    	// rowCount is the total height after growing, so rowCount-1 copies are made: rowIndex 5
    	// with rowCount 4 moves rows 6 onward down 3 and builds rows 6-8. A rowCount of 0 or 1
    	// adds nothing.
    	if (rowCount == 0) return;
    	HSSFRow source = sheet.getRow(rowIndex);
    	if (source == null) source = sheet.createRow(rowIndex);
    	List<Integer> startCol = new ArrayList<Integer>(); 
    	List<Integer> endCol = new ArrayList<Integer>();
    	// Records only merges that lie on the source row alone and span more than one column, so
    	// each copy can repeat them.
    	for (int i = 0; i < sheet.getNumMergedRegions(); i++) {// 遍历合并单元格的地址，收集适合的地址
    		CellRangeAddress region = sheet.getMergedRegion(i);  
            if ((region.getFirstRow() == rowIndex)  && region.getFirstRow() == region.getLastRow()&& region.getLastColumn() > region.getFirstColumn()) {
            	startCol.add(region.getFirstColumn());
            	endCol.add(region.getLastColumn());
            }
        }
    	// Rows are shifted only when something lies below the source row, and the moved rows keep
    	// their heights.
    	if(sheet.getLastRowNum()>rowIndex)
    		sheet.shiftRows(rowIndex+1,sheet.getLastRowNum(),rowCount-1,true,false);
        for (int i = rowIndex; i < rowIndex+rowCount-1; i++) {// 创建新的一行，遍历所有的新行数
            HSSFRow newRow = sheet.createRow(i + 1);
            newRow.setHeight(source.getHeight());
            // 复制行的单元格
            for (int j = source.getFirstCellNum(); j < source.getLastCellNum(); j++) {
                HSSFCell oldCell = source.getCell(j);
                if (oldCell == null) continue;
                HSSFCell newCell = newRow.createCell(j);
                newCell.setCellStyle(oldCell.getCellStyle());
                newCell.setCellType(oldCell.getCellType());
            }
            for (int k = 0; k < startCol.size(); k++) {// 从新添加付合并区域
               sheet.addMergedRegion(new CellRangeAddress(i + 1, i + 1, startCol.get(k), endCol.get(k)));
            }
        }
    }
    
     /**
      * Returns {row, column}, both zero-based: ("8", "A") gives {7, 0}, and a missing part gives
      * {-1, -1}.
      */
     private static int[] parseCellPosition(String tagRIndex,String tagCIndex){
    	 int[] ri = new int[2];
    	 if(tagRIndex==null || tagCIndex == null){
    		 ri[0] = -1;ri[1] = -1;
    		 return ri;
    	 }
    	 ri[0] = Integer.parseInt(tagRIndex) -1;
    	 ri[1] = columnLetterToIndex(tagCIndex);
    	 return ri;
     }
     
     /**
      * Reads the letters as a bijective base-26 number: "A" is 0, "Z" 25, "AA" 26 and "AB" 27,
      * that is 26 for A plus 2 for B, minus 1.
      */
     private static int columnLetterToIndex(String letter)
     {
         int index = 0;
         int powerCount = 0;
         letter = letter.toUpperCase();

         for (int i = letter.length() - 1; i >= 0; --i)
         {
             int curr = letter.charAt(i);
             int powerValue = (int)Math.pow(26.0, powerCount);
             // After upper-casing, curr - 64 maps 'A' to 1.
             int value = powerCount == 0 ? curr - 64 : powerValue * (curr - 64);

             powerCount++;
             index += value;
         }

         return index - 1;
     }
	
     //预留：excel 转换为 html，当前不做处理
     public static void exportXlsToHtml(String p_excelUrl,String p_htmlUrl,boolean p_isFirstSheet) {
     }

     public static void exportXlsToHtml(String p_excelUrl, String p_htmlUrl) {
     }
}
