/*
 * Settings for one flow-direction run: source layer, where clauses for forward and reverse lines,
 * a delete condition, output fields written as "name:type[:precision[:scale]]" with values matched
 * by position, and an optional feature class that is used in place of the name lookup.
 */
package com.zenbetia.tools.spatial.flow_direction;

import com.zenbetia.feature.IFeatureClass;

import java.util.ArrayList;
import java.util.List;

public class FlowDirecitonOption {
	/* 图层名称 */
	public String layerName = "";
	
	/* 起点对终点关系表达式 */	
	public String st2edExpression = "";
	
	/* 终点对起点关系表达式 */	
	public String ed2stExpression = "";
	
	/* 删除记录的条件 */
	public String deleteWhere = "";
	
	/* 输出字段 */
	public List<String> outFields = new ArrayList<String>();	
	
	/* 输出字段的值 */
	public List<Object> outValues = new ArrayList<Object>();	
	
	/** 声明要素类 */
	public IFeatureClass featureClass = null;
}
