/*
 * Adds layer-query parameters to the common request header: a layer number, a geometry given as
 * text with its kind in geometryType, filter, ordering and statistics strings, an objectIds
 * string, and three short return flags.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 图层查询请求；geometryType 0点、1矩形、2多边形，-1无几何
 */
@XmlRootElement(name = "LayerQueryOpr")
public class LayerQueryOpr extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public int layerID;
	public int geometryType;
	public String text;
	public String geometry;
	public String where;
	public String orderByFields;
	public String outFields;
	public String outStatistics;
	public String groupByFieldsForStatistics;
	public String objectIds;
	public short returnIdsOnly;
	public short returnGeometry;
	public short returnCountOnly;
}
