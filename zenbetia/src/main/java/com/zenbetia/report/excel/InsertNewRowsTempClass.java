/*
 * Groups row-inserting list tags that share a start row, so that row is grown once, to their
 * largest row count.
 */
package com.zenbetia.report.excel;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录同一起始行的展开信息
 */
public class InsertNewRowsTempClass{
	
	public InsertNewRowsTempClass(int p_startRow){
		this.startRow = p_startRow;
	}
	
	/**
	 * 展开的起始行index
	 */
	public int startRow;
	
	/**
	 * 此展开指令中的数据源的记录条数
	 */
	public List<Integer> dataSourceRowCount = new ArrayList<Integer>();
	
}
