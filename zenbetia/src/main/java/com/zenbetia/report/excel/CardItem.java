/*
 * Holds one card tag found in a template cell: where the tag sits, the table and column that feed
 * it, the tag text to replace and an optional target cell. col and row are -1 when the tag names
 * no cell.
 */
package com.zenbetia.report.excel;

import com.zenbetia.datatable.DataTable;

import java.util.Hashtable;

/**
 * excel 卡片格式项
 * 包含的标示在excel中为：<B006003_distance>(A8)
 * <表名.字段名>(定位单元格)[]
 * Map 位置说明
 * Sheet -序号
 * %表中的列名=值
 * 
 *
 */
public class CardItem {
	/**
	 * 是标签所在的表中的Sheet index
	 */
	public int tagSheetIndex;
	
	/**
	 * 是标签所在的表中的列index
	 */
	public int tagCol;
	
	/**
	 * 是标签所在的表中的行index
	 */
	public int tagRow;
	
	public String dsColName;
	
	public String dsName;
	
	public DataTable dataSource;
	
	public String fullTag;
	
	public int col;
	
	public int row;
	
	/**
	 * Row filter, column name to required string value; filterTableByConditions returns the table
	 * whole while this is empty.
	 */
	public Hashtable<String, String> dicts = new Hashtable<String, String>();
	
	public CardItem(int tagSheetIndex, int tagCol, int tagRow ,String _dsColName, String _dsName, String fullTag,int col,int row){
		this.tagSheetIndex = tagSheetIndex;
		this.tagCol = tagCol;
		this.tagRow = tagRow;
		this.dsColName = _dsColName;
		this.dsName = _dsName;
		this.fullTag = fullTag;
		this.col = col;
		this.row = row;
	}
}
