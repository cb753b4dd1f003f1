/*
 * Parameters for querying one layer or table: spatial filter, where clause, object ids, output
 * fields, output spatial reference, statistics, time, paging and distinct-value switches.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class QueryOption implements Serializable {
	public String geometryType;// geometryType
	public String geometry;// Envelope的Json字符串
	public int layerId;
	public String tablename;
	public int inSR;
	public String where; // 参数
	public String spatialRel;
	public String relationParam;
	public String objectIds; 
	/*
	 * 返回几何,返回字段相关
	 */
	public String outFields;
	public boolean returnIdsOnly; //只返回object信息
	public boolean returnGeometry;
	public boolean returnCountOnly =false;//只返回条数
	public String orderByFields; // 排序字段
	public int outSR;

	public String groupByFieldsForStatistics;
	public String outStatistics;
	/**
	 * A double here, as in FindOption and ListQueryOption.
	 */
	public double maxAllowableOffset;

	//多期时间参数
	public String time;
	//分页参数
	public boolean withCount;
	/**
	 * pagesize and pageno are plain ints starting at 0, so zero is their only unset value.
	 */
	public int pagesize;
	public int pageno;
	//shp3D
	public boolean return3D;
	
	public boolean isReturnDistinctValues;
	

	public String text;
}
