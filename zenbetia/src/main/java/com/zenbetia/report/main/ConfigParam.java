/*
 * Plain holder for the output folder, file names, template path and optional data tables that
 * getExportFilePath fills in.
 */
package com.zenbetia.report.main;

import com.zenbetia.datatable.DataTable;

import java.util.ArrayList;

public class ConfigParam {
	
	public String saveDic = "reports";
	public String fileName = "";
	public String xlsBaseName = "";
	public String xlsSubName = "";
	public String additionalFile = "";
	public String templateFilePath = "";
	public ArrayList<DataTable> dataSet = null;
}
