/*
 * Gathers the card and list tags collected for one sheet index; collectXlsInfos creates one per
 * sheet, in sheet order.
 */
package com.zenbetia.report.excel;

import java.util.ArrayList;
import java.util.List;

/**
 * excel 模板中单个sheet的标签信息
 * 
 * 
 *
 */
public class XLSInfo {
	
	public XLSInfo(int sheetIndex){
		this.sheetIndex = sheetIndex;
	}
	
	public int sheetIndex;
	
	//sheet下的卡片项设置
	public List<CardItem> cardItems = new ArrayList<CardItem>();
	
	//sheet下的指针项设置
	public List<ListItem> listItems = new ArrayList<ListItem>();
}
