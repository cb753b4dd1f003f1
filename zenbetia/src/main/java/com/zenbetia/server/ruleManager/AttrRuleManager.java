/*
 * Propagates a changed attribute between network nodes and the lines that touch them, using
 * per-layer rules read from AttRule.ini. doRule starts a background thread that runs updataAttr.
 * updataAttr loads the rules through readAttrRule and uses the layer's geometry type to decide
 * whether the changed feature is a node or a line. It then writes values into the node and line
 * tables, and repLineAttrByPoint spreads one node's value to all its attached lines. Each rule
 * lists a node field followed by the line fields for the line's start side and end side.
 */
package com.zenbetia.server.ruleManager;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.network.INetManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttrRuleManager {

	
	/**
	 * 工作区
	 */
	private IWorkspace workspace = null;
	/**
	 * 数据库元数据
	 */
	private DbMetaInfo metaInfo = null;
	/**
	 * 点表全名
	 */
	private String nodeTableName = null;
	
	/**
	 * 线表全名
	 */
	private String lineTableName = null;
	
	
	/**
	 * 构造函数
	 * @param workspace
	 * @param metaInfo
	 */
	public AttrRuleManager(IWorkspace workspace,DbMetaInfo metaInfo)
	{
		this.workspace = workspace;
		this.metaInfo = metaInfo;
		// Both table names are built from the layer name plus a suffix; for example, layer "pipe"
		// gives "pipe_nod" and "pipe_lin".
		this.nodeTableName = this.metaInfo.getLayername()+"_nod";
		this.lineTableName = this.metaInfo.getLayername()+"_lin";
	}
	
	/**
	 * 统一入口，ruleType：规则类型，featureId:属性改变的要素id
	 * @param ruleType
	 * @param featureId
	 */
	public void doRule(int ruleType, final long featureId) {
		// The rule runs off the caller's thread, so doRule returns at once and the caller never
		// learns whether the update worked; any exception is only printed.
		Runnable  myRunnable=new Runnable(){

			@Override
			public void run() {
				try {
					updataAttr(ruleType,featureId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(myRunnable,"autoDoRule").start();
	}
	
	
   /**
    * 更新属性入口函数，ruleType:规则类型，featureId：属性改变的要素id
    * @param ruleType
    * @param featureId
    */
	public void updataAttr(int ruleType,long featureId) 
	{
		// 要素几何类型
		String goType = null;
		// 规则列表
		List<List<String>> rule = new ArrayList<List<String>>();
		// If the config folder can't be resolved, the file is missing or the layer has no section,
		// nothing is changed.
		if(!readAttrRule(ruleType,rule)){
			return;
		}
		// 取得要素几何类型
		try 
		{
			// Geometry type 1 is handled as a point layer and any other value as a line layer.
			if(workspace.getNetFeatureClass(metaInfo.getLayername(), ruleType).getMeta().getGeo_type() == 1)
			{
				goType = "point";
			}
			else
			{
				goType = "line";
			}
		} 
		catch (EcityException e) 
		{
			e.printStackTrace();
			return;
		}
		System.out.println(rule);
		// Point branch: the changed feature is a node, and each rule pushes its node field value
		// out to the attached lines.
		if(goType.equals("point"))
		{
			try
			{
				// 获取网络管理器
				INetManager nm = workspace.getNetManager(metaInfo.getLayername());
				// 获取点要素
				Feature pFf = workspace.getFeatureClass(nodeTableName).getFeature(featureId, true);
				// 遍历规则,更新关联线要素
				for(int i = 0;i<rule.size();i++)
				{
					List<String> r = new ArrayList<String>();
					r = rule.get(i);
					// 获取裁决类型
					String des = r.get(0);
					String begin = r.get(1);
					String end = r.get(2);
					// The node's current value for the rule's node field is the value to write; if
					// it is null, repLineAttrByPoint copies line values back into the node
					// instead.
					repLineAttrByPoint(ruleType,featureId, pFf.getStringValue(des), r, workspace, nm);
				}
			}
			catch(EcityException e)
			{
				e.printStackTrace();
			}
		}
		else if(goType.equals("line"))
		{
			try{
				// 获取网络管理器
				INetManager nm = workspace.getNetManager(metaInfo.getLayername());
				// 获取线要素
				IFeatureClass lineFc = workspace.getFeatureClass(lineTableName);
				Feature lnF = lineFc.getFeature(featureId, true);
	
				// 遍历规则,更新关联线要素
				for(int i = 0;i<rule.size();i++)
				{
					List<String> r = new ArrayList<String>();
					r = rule.get(i);
					// 获取裁决类型
					String des = r.get(0);
					String begin = r.get(1);
					String end = r.get(2);
					
					// These are the changed line's start side and end side values for this rule;
					// null means that side is empty and gets filled from the node.
					String lv = lnF.getStringValue(begin);
					String rv = lnF.getStringValue(end);
					
					long stnodId = lnF.getLongValue("stnod");
					long ednodId = lnF.getLongValue("ednod");
					
					// repLineAttrByPoint needs the net manager's point numbers for both end nodes
					// to find the lines attached to them.
					int stNodeDno = nm.getPointDnoById(stnodId);
					int ednodeDno = nm.getPointDnoById(ednodId);
					
					IFeatureClass stNodeFc = workspace.getFeatureClass(nodeTableName);   
					Feature stNodeF = stNodeFc.getFeature(stnodId, true);

					
					IFeatureClass ednFc = workspace.getFeatureClass(nodeTableName);
					Feature ednF = ednFc.getFeature(ednodId, true);
					
					// 以始节点为依据，裁决线要素属性
					if(lv!=null)                                    // 始节点非空
					{
						// A filled start side wins: it is written to the start node, saved, and
						// then spread to every line at that node, so all lines meeting there end
						// up sharing the value.
						stNodeF.setValue(des, lv);
						stNodeFc.update(stnodId, stNodeF);
						repLineAttrByPoint(stNodeDno,stnodId, lv, r, workspace, nm);
					}
					else
					{                                               // 始节点为空
						// An empty start side is filled from the start node's field instead, and
						// the line is saved at once.
						lnF.setValue(begin, stNodeF.getStringValue(des));
						lineFc.update(featureId, lnF);
					}
					
					// 以终节点为依据，裁决线要素属性
					if(rv!=null)                                    // 终节点非空
					{
						// The same decision is made for the end node, using the end side field.
						ednF.setValue(des,rv );
						ednFc.update(ednodId, ednF);
						repLineAttrByPoint(ednodeDno,ednodId, rv, r, workspace, nm);
					}
					else
					{                                               // 终节点为空
						lnF.setValue(end,ednF.getStringValue(des));
						lineFc.update(featureId, lnF);
					}
				}
			}
			catch(EcityException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 裁决关联线属性，一个点可能关联多条线，所以以点为依据统一裁决关联线属性,无论点是始点还是终点
	 * @param nodeDno
	 * @param nodId
	 * @param Value
	 * @param r
	 * @param workspace
	 * @param nm
	 */
	public void repLineAttrByPoint(int nodeDno,long nodId,String Value,List<String> r,IWorkspace workspace,INetManager nm)
	{
		//	裁决类型   
		String des = r.get(0);
		//	左侧弧段值
		String begin = r.get(1); 
		//	右侧弧段值
		String end = r.get(2);
		
		try
		{
			// 获取相关线要素
			List<Long> lineIds = new ArrayList<Long>();
			// Collects the ids of all lines attached to the node into lineIds; if no lines are
			// attached, nothing is written.
			nm.getLineIdByPoint(nodeDno, nodId, lineIds, new ArrayList<Integer>(),false);
			IFeatureClass nodeFc = workspace.getFeatureClass(nodeTableName);
			Feature nodeF = nodeFc.getFeature(nodId, true);
			
			if(lineIds.size() > 0)
			{
				for(int i = 0;i<lineIds.size();i++)
				{
					
					IFeatureClass  lineFc = workspace.getFeatureClass(lineTableName);
					Feature lineF = lineFc.getFeature(lineIds.get(i), true);
					
					String lValue = lineF.getStringValue(begin);
					String rValue = lineF.getStringValue(end);
					long stNodeId = lineF.getLongValue("stnod");
					
					// A line whose start node is this node touches it with its start side field;
					// any other attached line touches it with its end side field.
					if(stNodeId == nodId)
					{
						// A non-null value is copied into the touching side of every attached
						// line, and each line is saved separately.
						if(Value!=null){
							lineF.setValue(begin, Value);
							lineFc.update(lineIds.get(i), lineF);
						}else{
							// With a null value, the node takes the line's side value instead.
							// Because each line overwrites it, the last id in lineIds decides what
							// the node keeps; for example, ids 7 then 9 leave id 9's value.
							nodeF.setValue(des, lValue);
							nodeFc.update(nodId, nodeF);
						}
					}
					else
					{
						if(Value!=null){
							lineF.setValue(end, Value);
							lineFc.update(lineIds.get(i), lineF);
						}else{
							nodeF.setValue(des, rValue);
							nodeFc.update(nodId, nodeF);
						}
						
					}
				}
			}
		}
		catch(EcityException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取属性规则
	 */
	public boolean readAttrRule(int ruleType,List<List<String>> r)
	{
		// 配置文件名称
		String filename  = "AttRule.ini";
		// The config folder is the home folder's "conf" when the start sets the system property
		// zenbetia.home; otherwise the class file path up to "WEB-INF" plus "conf". A leading
		// "file:" and separator inside the path is cut off first. Without "WEB-INF", substring
		// throws and no rules are read.
		String path = getClassFile(AttrRuleManager.class).getAbsolutePath();
		String preStr="file:"+java.io.File.separator;
		int d = path.indexOf(preStr);
		try{
			if(System.getProperty("zenbetia.home") != null){
				path = new File(System.getProperty("zenbetia.home"), "conf").getPath();
			}else if(d>0){
				d=d+preStr.length();
				path=path.substring(d,path.indexOf("WEB-INF"))+"conf";
			}else{
				path=path.substring(0,path.indexOf("WEB-INF"))+"conf";
			}
		}catch(Exception e)
		{
			return false;
		}
		// 初始化文件完整路径
		String inname = path + File.separator + filename;
		File file = new File(inname);
		System.out.println("配置文件路径："+inname);
		if(!file.exists())
		{
			return false;
		}
		// 初始化配置类实例
		IniFileManager ecityconfig = new IniFileManager(inname);
		// 从配置文件中读取对应的段
		Map<String,List<String>> map = ecityconfig.get(metaInfo.getLayername());
		// The section is named after the layer, and each key in it is a node field name.
		if(map.size() == 0)
		{
			System.out.println("不存在"+metaInfo.getLayername()+"的属性规则");
			return false;
		}
		// 判断相应字段是否存在
		for(Iterator<String> it = map.keySet().iterator();it.hasNext();)
		{
			List<String> e = new ArrayList<String>();
			// 关键字是表达式字段名
			String key = it.next();
			// 值是规则
			e = map.get(key);
			// Only the first value of an entry is used, split on commas into line field names.
			String str = e.get(0).trim();
			// 0表示弧段值，1表示左侧弧段值，2表示右侧弧段值
			String[] temp = str.split(",");
			try{
				// 初始化点要素类
				IFeatureClass nodeFc = workspace.getFeatureClass(nodeTableName);
				IFeatureClass lineFc = workspace.getFeatureClass(lineTableName);
				// A rule whose node field or first two line fields are missing from the tables is
				// dropped; the thrown exception is caught below and the loop moves on to the next
				// key.
				if(!nodeFc.containsField(key) || !lineFc.containsField(temp[0]) || !lineFc.containsField(temp[1]))
				{
					System.out.println("属性规则配置文件中的字段不存在！");
					throw new EcityException("属性规则配置文件中的字段不存在!");
				}
				// The rule layout is: index 0 the node field, 1 the start side line field, 2 the
				// end side line field, 3 the third listed value; for example, "k=a,b,c" becomes
				// [k, a, b, c].
				List<String> en = new ArrayList<String>();
				en.add(key);
				en.add(e.get(0).split(",")[0]);
				en.add(e.get(0).split(",")[1]);
				en.add(e.get(0).split(",")[2]);
				r.add(en);
				
			}catch(EcityException ex)
			{
				ex.printStackTrace();
			}
		}
		// Returns true once the section has entries, even if every rule was dropped; updataAttr
		// then loops over an empty list.
		return true;	
	}
	
	/**
	 * 得到当前类的class文件
	 * @param clazz
	 * @return
	 */
	public static File getClassFile(Class clazz)
	{
		// Looks up the class file first by its simple name relative to the class's own package,
		// then by its full slash path from the classpath root.
		URL url = clazz.getResource(clazz.getName().substring(clazz.getName().lastIndexOf(".") + 1) + ".class");
		if(url == null)
		{
			String s = clazz.getName().replaceAll("[.]", "/");
			url = (clazz).getResource("/" + s + ".class");
		}
		try
		{
			// "+" is turned into "%2B" before decoding because URLDecoder would otherwise read a
			// literal plus sign in the path as a space.
			return new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
		}
		catch(UnsupportedEncodingException e)
		{
			return new File(url.getFile());
		}
	}
	
	/**
	 * 得到当前类的class文件的根路径
	 * @param clazz
	 * @return
	 */
	public static File getClassPathFile(Class clazz)
	{
		File file = getClassFile(clazz);
		// Climbs one parent per dotted name part, for example 5 for
		// "com.zenbetia.server.ruleManager.AttrRuleManager", from the .class file to the classpath
		// root. A "...jar!" folder is stepped over to reach the folder that holds the jar.
		int i = clazz.getName().split("[.]").length;
		for(int j = 0; j < i; j++)
			file = file.getParentFile();

		if(file.getName().toUpperCase().endsWith(".JAR!"))
			file = file.getParentFile();
		return file;
	}
}
