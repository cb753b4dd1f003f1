/*
 * Holds a layer query result for XML: the feature count, layer and display field names, field
 * aliases, geometry type, spatial reference, field definitions and the matched features, each a
 * FeatureInfo of attributes and geometry. The three lists exist once construction ends, so callers
 * append to them. count, geometryType and spatialReference start null.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.define.map.SpatialReference;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement( name = "QueryResponse" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "QueryResponse", propOrder = {
		"count", "layername", "displayFieldName","fieldAliases", "geometryType", "spatialReference", "fields","features" } )
public class QueryResponse implements Serializable {
	private static final long serialVersionUID = 8630092852474568904L;

	// count is a boxed Integer, so it stays null until set rather than defaulting to 0. Nothing
	// ties it to the size of features.
	@XmlElement( required = true )
	public Integer count;				// 返回count图形数量

	// 图层名称
	@XmlElement( required = true )
	public String layername = "";

	// 显示字段名称
	@XmlElement( required = true )
	public String displayFieldName = "";

	// 字段别名
	@XmlElement( required = true )
	public List<FieldAliasesInfo> fieldAliases;

	// 几何类型
	@XmlElement( required = true )
	public EsriGeometryType geometryType;

	// 空间参考
	@XmlElement( required = true )
	public SpatialReference spatialReference;

	// 图层字段
	@XmlElement( required = true )
	public List<FieldInfo> fields;

	// 查询结果
	@XmlElement( required = true )
	public List<FeatureInfo> features = new ArrayList<FeatureInfo>();

	// fields and fieldAliases are created here and features at its declaration. Either way, all
	// three lists are non-null after construction.
	public QueryResponse() {
		fields = new ArrayList<FieldInfo>();
		fieldAliases = new ArrayList<FieldAliasesInfo>();
	}
	
	// Pairs a field name with its alias. It has no constructor of its own, so both strings start
	// null and are assigned directly.
	@XmlAccessorType( XmlAccessType.FIELD )
	@XmlType( name = "", propOrder = {
			"fieldname", "aliasname" } )
	public static class FieldAliasesInfo implements Serializable{
		// 字段名称
		@XmlElement( required = true )
		public String fieldname;
		
		// 别名名称
		@XmlElement( required = true )
		public String aliasname;
	}
	
}
