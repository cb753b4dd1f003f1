/*
 * Holds one list tag: where the tag sits, its table and ordered columns, filter conditions,
 * attributes, the start cell of its block, its filtered rows, and whether it inserts rows or
 * overwrites them. exportXls sizes it by setting endRow, then writes one record per row from
 * startCol.
 */
package com.zenbetia.report.excel;

import com.zenbetia.datatable.DataTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * excel 指针
 * 格式：<B000001_OBJECTID,LOCATED>(A1)[]
 * <表名.字段名>(起始单元格[终止单元格])[单元格的宽]{列向合并}
 * Map 位置说明
 * Sheet -序号
 * %表中的列名=值
 *
 */
public class ListItem {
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
	
	public List<String> dsColNames = new ArrayList<String>();
	
	public String dsName;
	
	public Hashtable<String, String> conditions = new Hashtable<String, String>();
	
	public Hashtable<String, String> attrs = new Hashtable<String, String>();
	
	public int startCol = 0;
	
	public int startRow = 0;
	
	public int endCol = 0;
	
	/**
	 * Exclusive end row, which stays -1 until a data source sizes it; -1 makes the fill loop skip
	 * the item.
	 */
	public int endRow = 0;
	
	public DataTable dataSource;
	
	public boolean isInsertNewRow = true;
	
	public ListItem(String _dsName,int _tagSheetIndex,int _tagCol,int _tagRow){
		this.dsName = _dsName;
		this.tagCol = _tagCol;
		this.tagSheetIndex = _tagSheetIndex;
		this.tagRow =_tagRow;
	}
	
	 /**
     * 获取属性值
     * @param name
     * @return
     */
    public String findSingleAttr(String name)
    {
        if (this.attrs.containsKey(name))
        {
            return this.attrs.get(name);
        }
        return "";
    }
}
