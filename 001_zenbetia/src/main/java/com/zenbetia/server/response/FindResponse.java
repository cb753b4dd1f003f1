/*
 * Holds the results of a spatial find as a list that starts empty. Each ResultInfo gives the layer
 * id and name, the display and searched field names, the matched value, the feature's attributes,
 * its geometry type and its geometry. Attributes here are written as repeated AttributeValue
 * elements, each with a key and a value, not as one string.
 */
package com.zenbetia.server.response;

import com.zenbetia.server.response.geometry.Geometry;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 空间查找返回 参考ArcGIS Rest API 中的Find Response
 */
@XmlRootElement( name = "FindResponse" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "FindResponse", propOrder = {
	"results" } )
public class FindResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	// Entries are appended to this list. An empty list marshals with no result elements.
	@XmlElement( required = true )
	public List<ResultInfo> results = new ArrayList<ResultInfo>();

	// propOrder puts displayFieldName and foundFieldName before value, although value is declared
	// first; the XML follows propOrder.
	@XmlAccessorType( XmlAccessType.FIELD )
	@XmlType( name = "", propOrder = {
		"layerId", "layerName", "displayFieldName", "foundFieldName", "value",
		"attributes", "geometryType", "geometry" } )
	public static class ResultInfo implements Serializable {
		// foundFieldName is only on find results. Identify results leave it out.
		private static final long serialVersionUID = 5759331035973285165L;

		// 图层编号
		@XmlElement( required = true )
		public int layerId;

		// 图层别名
		@XmlElement( required = true )
		public String layerName;

		// 属性中显示的字段值原始内容
		@XmlElement( required = true )
		public String value;

		// 前台显示的字段名称
		@XmlElement( required = true )
		public String displayFieldName;

		// 查询字段名称
		@XmlElement( required = true )
		public String foundFieldName;

		// 属性参数
		@XmlElement( required = true )
		public List<AttributeValue> attributes = new ArrayList<AttributeValue>();

		// 几何类型
		@XmlElement( required = true )
		public EsriGeometryType geometryType;

		// 几何信息
		@XmlElement( required = true )
		public Geometry geometry;
	}
}
