/*
 * Holds the results of a spatial identify as a list that starts empty. Each ResultInfo gives the
 * layer id and name, the matched value, the display field name, the attributes, the geometry type
 * and the geometry. AccidentResponse reuses this type for each of its four result sets.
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
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 空间查询返回 参考ArcGIS Rest API 中的Identify Response
 */
@XmlRootElement( name = "IdentifyResponse" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "IdentifyResponse", propOrder = {
	"results" } )
public class IdentifyResponse implements Serializable {
	private static final long serialVersionUID = 4180222150199465465L;

	// Results are appended to this list, so the list itself is never reassigned.
	@XmlElement( required = true )
	public List<ResultInfo> results = new ArrayList<ResultInfo>();

	// Unlike the nameless result type in FindResponse, this one is named ResultInfo in the schema.
	// propOrder matches the field order.
	@XmlAccessorType( XmlAccessType.FIELD )
	@XmlType( name = "ResultInfo", propOrder = {
		"layerId", "layerName", "value", "displayFieldName", "attributes",
		"geometryType", "geometry" } )
	public static class ResultInfo implements Serializable {
		// attributes passes through AttributeValueAdapter, so the whole list becomes a single
		// JSON-style text element such as {"a":"1"}, not nested elements.
		private static final long serialVersionUID = 3222047003710741657L;

		// 图层编号
		@XmlElement( required = true )
		public int layerId;

		// 图层别名
		@XmlElement( required = true )
		public String layerName;

		// 属性中显示的字段值原始内容
		@XmlElement( required = true )
		public String value;

		// 属性中显示的字段别名
		@XmlElement( required = true )
		public String displayFieldName;


		// 属性参数
		@XmlJavaTypeAdapter( AttributeValueAdapter.class )
		public List<AttributeValue> attributes = new ArrayList<AttributeValue>();

		// 几何类型
		@XmlElement( required = true )
		public EsriGeometryType geometryType;

		// 几何信息
		@XmlElement( required = true )
		public Geometry geometry;

	}
}
