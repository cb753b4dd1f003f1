/*
 * Parameters for an identify request at a geometry, with extent, image size and dpi describing the
 * current view.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class IdentifyOption implements Serializable{

	/*查询option*/
	public String geometryType;
	public String geometry;
	public String layers;
	public String layerDefs;
	public double xmin;
	public double ymin;
	public double xmax;
	public double ymax;
	public int sr;
	public int imageWidth;
	public int imageHeight;
	public int dpi;
	//是否返回结果集几何
	public boolean returnGeometry;
	
	/**
	 * An int here, while the other query options hold this value as a double.
	 */
	public int maxAllowableOffset;
	//单图层分页条数
	public int layerPageSize = 10000;
	
	public int tolerance;
	public boolean return3D;
	public String time;//多期时间
	public String layerTimeOptions;
	/**
	 * False by default, so full results are expected unless set.
	 */
	public boolean returnCountOnly;
}
