/*
 * Holds the results of a find across layers. results is a list of ResultInfo entries. Each entry
 * names its layer, the field that was searched and the field that is displayed, and carries the
 * matched value, the feature's attribute pairs, and its geometry with its type.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement( name = "FindResponse" )
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "FindResponse",  propOrder = {
        "results"
})
public class FindResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// The anonymous XmlType fixes the element order. The order puts displayFieldName and
	// foundFieldName before value, unlike the order in which the fields are declared. attributes
	// is written as repeated AttributeValue elements, not through AttributeValueAdapter.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType( name = "",  propOrder = {
	        "layerId",
	        "layerName",
	        "displayFieldName",
	        "foundFieldName",
	        "value",
	        "attributes",
	        "geometryType",
	        "geometry"
	})
	public static class ResultInfo implements Serializable {

		private static final long serialVersionUID = 5759331035973285165L;

		/**
		 * 图层ID
		 */
		@XmlElement( required = true )
		public int layerId;

		/**
		 * 图层名称
		 */
		@XmlElement( required = true )
		public String layerName;

		/**
		 * 属性值
		 */
		@XmlElement( required = true )
		public String value;

		/**
		 * 显示属性名
		 */
		@XmlElement( required = true )
		public String displayFieldName;

		/**
		 * 检索属性名
		 */
		@XmlElement( required = true )
		public String foundFieldName;

		/**
		 * 要素属性数组
		 */
		@XmlElement( required = true )
		public List<AttributeValue> attributes = new ArrayList<AttributeValue>();

		/**
		 * 要素的几何类型
		 */
		@XmlElement( required = true )
		public EsriGeometryType geometryType;

		/**
		 * 要素的几何要素
		 */
		@XmlElement( required = true )
		public Geometry    geometry;
	}
	// The list starts empty, so producers can append entries without creating it first.
	@XmlElement( required = true )
	public List<ResultInfo>   results = new ArrayList<ResultInfo>();
}
