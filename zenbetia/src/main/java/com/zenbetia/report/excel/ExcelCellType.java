package com.zenbetia.report.excel;

/**
 * excel 格式类型定义
 * 内容是：   空-EXCEL_NULL  图片-EXCEL_PIC  指针-EXCEL_LST
 */
public enum ExcelCellType {
	   /**
	    * Template cell kinds: empty, picture, or list pointer.
	    */
	   EXCEL_NULL,
	   EXCEL_PIC,
	   EXCEL_LST; 
}
