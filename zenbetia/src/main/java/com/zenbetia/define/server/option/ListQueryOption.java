/*
 * Parameters for one query spanning several layers, with where clauses and layer ids given as
 * lists.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;
import java.util.List;

public class ListQueryOption implements Serializable {
	public String geometryType ;
	public String geometry;
	public String spatialRel ;
	public String relationParam;
	public int inSR;
	/**
	 * This and the other list fields are not created here and stay null until set; listWhere and
	 * listLayerId are separate lists.
	 */
	public List<String> listWhere;
	public List<Integer> listLayerId;
	
	public String objectIds;
	public boolean returnGeometry ;
	public boolean returnIdsOnly;
	public String time; //多期时间

	public int    outSR;
	public double maxAllowableOffset;

	/*
	 * 返回字段相关
	 */
	public List<String> listOutFields;
	public List<String> listOrderByFields;
	public String groupByFieldsForStatistics;
	public String outStatistics;
	

	public String text;
	public double max;
}
