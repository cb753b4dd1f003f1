package com.zenbetia.define.server.option;

import java.io.Serializable;

public class ExportDataOption implements Serializable {
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6614492411757415602L;
	
	public String geometryType;// geometryType
	public String geometry;// Envelope的Json字符串
	public String layers;//show:1,2,3 配合返回vdata下的2种数据
	public String layerDefs;// 多图层定义
	/**
	 * Defaults to dwg with database data returned. The other return flags start false.
	 */
	public String format ="dwg";//dwg/dxf 导出格式
	public boolean returnDbData = true;//是否返回数据库中要素信息 vdata下的dbdata
	public boolean returnCadData ;//是否返回dwg文件
	public boolean returnTemplateOnly; //返回模板文件
	public String taskname;//cad导出任务名称
	
	public boolean returnSymDb;//是否返回符号配置
	public String dnos;//要导出变电站的dno

	
	
}
