/*
 * Holds one report entry read by loadConfig_API: its template, name, description and a list of
 * table settings.
 */
package com.zenbetia.report.main;

import java.util.ArrayList;
import java.util.List;

public class Config_API {
	public String template = "";
	public String name = "";
	public String desc = "";
	
	public static class DataCfg{
		public String name = "";
		public boolean isInsertRow = true;
		public String fields = "";
	}
	
	public List<DataCfg> dataset = new ArrayList<DataCfg>();
}
