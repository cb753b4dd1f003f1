/*
 * Entry point for report export: the exportXls methods hand data tables straight to ExcelOper,
 * while two lookups prepare what an export needs. The int-indexed getExportFilePath loads a report
 * config through Factory and packs the template path, file names and, if asked, the data tables
 * into a ConfigParam. The name-based getExportFilePath resolves a Config_API.xml path and has
 * loadConfig_API parse it once into a cache keyed by path. It then returns the entry with the
 * matching report name. The cache map is shared across calls and guarded by the class lock.
 */
package com.zenbetia.report.main;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.report.excel.ExcelOper;
import com.zenbetia.report.vo.Factory;
import com.zenbetia.report.vo.ReportCenterReceiveArg;
import com.zenbetia.report.vo.ReportCenterReceiveInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReportManager {
	public static void exportXlsImgs(String dir, 
			ArrayList<DataTable> dataSet,
			String target,String sheetName,
			JSONArray jarr) throws Exception {
		ExcelOper.exportXlsImgs(dir, dataSet, target, sheetName,jarr);
	}
	public static void exportXls(String dir, 
			ArrayList<DataTable> dataSet,
			String target,String sheetName) throws Exception {
		ExcelOper.exportXls(dir, dataSet, target, sheetName);
	}
	public static void exportXls(String dir, 
			ArrayList<DataTable> dataSet,
			ArrayList<Boolean> isAutoFitColumns,
			String target,String sheetName) throws Exception {
		ExcelOper.exportXls(dir, dataSet,isAutoFitColumns, target, sheetName);
	}
	/**
	 * Same as the longer overload with no arguments, so the receive info carries none.
	 */
	public static ConfigParam getExportFilePath(int reportIndex, String configFile,boolean loadData) throws ParserConfigurationException, SAXException, IOException, JSONException{
		return ReportManager.getExportFilePath(reportIndex, configFile, null, null,loadData);
	}
	
	public static ConfigParam getExportFilePath(int reportIndex, String configFile,String[] args,String[] values,boolean loadData) throws ParserConfigurationException, SAXException, IOException, JSONException{

		// configFile is a prefix: "reports/sales" becomes "reports/salesConfig.xml".
		configFile = configFile+"Config.xml";
		ReportCenterReceiveInfo reportCenterReceiveInfo = new ReportCenterReceiveInfo();
		reportCenterReceiveInfo.reportIndex = reportIndex;
		if(args!=null) {
			for(int i=0;i<args.length;i++) {
				try {
					// If values is null or shorter than args, the lookup throws and the argument
					// is still added, with an empty value.
					reportCenterReceiveInfo.rcReceiveArgs.add(new ReportCenterReceiveArg(args[i], values[i]));
				}catch(Exception ex) {
					reportCenterReceiveInfo.rcReceiveArgs.add(new ReportCenterReceiveArg(args[i], ""));
				}
			}
		}

		// Factory is loaded here, before its getters below are read.
		Factory.loadXml(configFile,reportCenterReceiveInfo);

		String tempFile = Factory.getTemplate();

		String xlsBaseName = Factory.getXlsName();
		String xlsSubName = "";
		String taskName = Factory.getAdditionalContentFileName();

		for(ReportCenterReceiveArg it: reportCenterReceiveInfo.rcReceiveArgs) {
			String value = it.value;
			xlsSubName+= "_"+value.replace("/","-").replace("\\","-");
		}
		if(xlsSubName.length()>200) {
			xlsSubName = xlsSubName.substring(0, 200-1).replace("/","-").replace("\\","-")+ "_" + ReportUtil.formatDateTime(new Date(), "yyyyMMddHHmmssSSS");
		}else {
			xlsSubName = xlsSubName.replace("/","-").replace("\\","-");
		}
		
		// The suffix used in the file name is an underscore plus the current time to the
		// millisecond, seventeen digits from the yyyyMMddHHmmssSSS pattern.
		xlsSubName = "_" + ReportUtil.formatDateTime(new Date(), "yyyyMMddHHmmssSSS") ;
		
		String fileName = xlsBaseName + xlsSubName + ".xls";
		
		ConfigParam configAPI = new ConfigParam();
		configAPI.fileName = fileName;
		configAPI.xlsBaseName = xlsBaseName;
		configAPI.xlsSubName = xlsSubName;
		configAPI.additionalFile = taskName;
		configAPI.templateFilePath = tempFile;
		// Without loadData, dataSet stays null.
		if(loadData)
			configAPI.dataSet = Factory.Inlet();
		return configAPI;
	}
	
	/**
	 * Parsed Config_API lists keyed by the exact path string; loadConfig_API fills it and the
	 * shown code never clears it.
	 */
	private static HashMap<String,List<Config_API>> configsByPath = new HashMap<String,List<Config_API>>();
	public static Config_API getExportFilePath(String configName,String configPath) throws ParserConfigurationException, SAXException, IOException, JSONException{
		// A path without .xml is treated as a folder: "cfg" and "cfg/" both become
		// "cfg/Config_API.xml".
		if(!configPath.contains(".xml")) {
			if(configPath.endsWith("\\")||configPath.endsWith("/"))
				configPath = configPath+"Config_API.xml";
			else
				configPath = configPath+"/Config_API.xml";
		}
		ReportManager.loadConfig_API(configPath);
		List<Config_API> configs;
		// The read takes the class lock, the same lock the synchronized loadConfig_API holds while
		// it writes the map.
		synchronized(ReportManager.class) {
			configs = configsByPath.get(configPath);
		}
		// Names match ignoring case; the first match wins, and null is returned if none matches.
		for(int i=0;i<configs.size();i++) {
			if(configs.get(i).name.equalsIgnoreCase(configName)) {
				return configs.get(i);
			}
		}
		return null;
	}

	/**
	 * Parses the file only when the path is not yet cached; later calls with the same string
	 * return at once.
	 */
	public static synchronized void loadConfig_API(String configPath) throws ParserConfigurationException, SAXException, IOException {
		
		if(configsByPath.containsKey(configPath)) {
			
		}else {
			List<Config_API> configs = new ArrayList<Config_API>();
			// The list is cached only after parsing completes, so if parsing throws, the path is
			// read again on the next call.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// no external entities when reading the config file
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder bulider =builderFactory.newDocumentBuilder();				
			Document dom = bulider.parse(new File(configPath));
			
			Element element = dom.getDocumentElement();
			NodeList notes = element.getChildNodes();
			// Each element child of the root is one report, and text nodes between them are
			// skipped. Template, ReportName and ReportDesc must be present, or item(0) is null and
			// the call fails with a NullPointerException.
			for (int i = 0; i < notes.getLength(); i++) {
				Node node = notes.item(i);
				if(node instanceof Element) {
					Config_API configAPI = new Config_API();
					Element noteElement = (Element) node;
					String template = noteElement.getElementsByTagName("Template").item(0).getTextContent();
					String name = noteElement.getElementsByTagName("ReportName").item(0).getTextContent();
					String desc = noteElement.getElementsByTagName("ReportDesc").item(0).getTextContent();
					// getElementsByTagName searches all descendants, so table elements at any
					// depth under the report count.
					NodeList datasets = noteElement.getElementsByTagName("table");
					for(int j=0; j<datasets.getLength(); j++) {
						Node dataset_ = datasets.item(j);
						if(dataset_ instanceof Element) {
							Element dataset = (Element) dataset_;
							String tName = dataset.getAttribute("name");
							String isInsertRow_ = dataset.getAttribute("isInsertRow");
							// Each table needs a fields child, or it fails in the same null way.
							String fileds = dataset.getElementsByTagName("fields").item(0).getTextContent();
							
							Config_API.DataCfg dc = new Config_API.DataCfg();
							dc.fields = fileds;
							dc.name = tName;
							// Only the value "1" turns insert-row on; a missing attribute reads as
							// "" and gives false, overriding DataCfg's default of true.
							dc.isInsertRow = isInsertRow_.equalsIgnoreCase("1");
							configAPI.dataset.add(dc);
						}
					}
					
					configAPI.template = template;
					configAPI.name = name;
					configAPI.desc = desc;
					configs.add(configAPI);
				}
			}
			configsByPath.put(configPath, configs);
		}
		
	}
}
