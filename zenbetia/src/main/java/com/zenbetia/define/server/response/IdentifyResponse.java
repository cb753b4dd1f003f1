/*
 * Holds identify query results as a list of ResultInfo entries. Each entry has a layer id and
 * name, a value with its display field name, the feature attributes, the geometry and its type,
 * and a count. AccidentResponse uses this type for each of its groups: the selected element,
 * valves, users, lines and nodes.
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
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 查询结果响应信息
 *
 */

@XmlRootElement( name = "IdentifyResponse" )
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "IdentifyResponse",  propOrder = {
        "results"
})
public class IdentifyResponse implements Serializable {

	private static final long serialVersionUID = 4180222150199465465L;

	// attributes has no @XmlElement, but FIELD access still binds it. AttributeValueAdapter writes
	// the whole list as one JSON-style string element, for example {"a":"1","b":"2"}, rather than
	// as nested AttributeValue elements as FindResponse does. The named XmlType ResultInfo gives
	// this nested class its own schema type name.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType( name = "ResultInfo",  propOrder = {
	        "layerId",
	        "layerName",
	        "value",
	        "displayFieldName",
	        "attributes",
	        "geometryType",
	        "geometry",
	        "count"
	})
	public static class ResultInfo implements Serializable {

		private static final long serialVersionUID = 3222047003710741657L;
		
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
	     * 显示字段名
	     */
	    @XmlElement( required = true )
	    public String displayFieldName;

	    /**
	     * 要素属性数组
	     */
	    @XmlJavaTypeAdapter(AttributeValueAdapter.class)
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

	    /**
	     * 要素个数
	     */
	    @XmlElement( required = true )
	    public int         count;
	}
	// The list starts empty, so producers can append entries directly.
	@XmlElement( required = true )
	public List<ResultInfo>   results = new ArrayList<ResultInfo>();
}
