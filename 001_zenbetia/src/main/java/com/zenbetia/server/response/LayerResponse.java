/*
 * Describes one map layer for XML binding. It covers identity and text, geometry type, the parent
 * and child layer links, the scale range, visibility, extent, attachment and popup settings,
 * drawing info, fields, types, relationships and capabilities. String fields start empty and list
 * fields start as empty lists. geometryType, extent, parentLayer and drawingInfo start null.
 * htmlPopupType starts at the none value and defaultVisibility starts true. propOrder fixes all
 * twenty-two elements in declaration order.
 */
package com.zenbetia.server.response;

import com.zenbetia.server.response.geometry.Envelope;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.EsriServerHTMLPopupType;
import com.esri.schemas.arcgis._10.FeatureLayerDrawingDescription;
import com.esri.schemas.arcgis._10.RelateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

// 参考ArcGIS REST API图层资源返回示例
@XmlRootElement( name = "LayerResponse" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "LayerResponse", propOrder = {
		"id", "name", "type", "description", "definitionExpression","geometryType",
		"copyrightText", "parentLayer", "subLayers", "minScale", "maxScale",
		"defaultVisibility", "extent", "hasAttachments", "htmlPopupType",
		"drawingInfo", "displayField", "fields", "typeIdField", "types",
		"relationships", "capabilities" } )
public class LayerResponse implements Serializable {
	// A filled response gets its parent by assigning parentLayer and its children by appending to
	// subLayers.
	private static final long serialVersionUID = 8880014590670875510L;
	// 图层编号
	@XmlElement( required = true )
	public int id = 0;
	
	// 图层名称
	@XmlElement( required = true )
	public String name = "";

	// 图层类型
	@XmlElement( required = true )
	public String type = "";

	// 图层描述
	@XmlElement( required = true )
	public String description = "";

	// 查询
	@XmlElement( required = true )
	public String definitionExpression = "";

	// 几何类型
	@XmlElement( required = true )
	public EsriGeometryType geometryType;

	// 版权信息
	@XmlElement( required = true )
	public String copyrightText = "";

	// 母图层
	@XmlElement( required = true )
	public gLayerInfo parentLayer = null;

	// 子图层
	@XmlElement( required = true )
	public List<gLayerInfo> subLayers = new ArrayList<gLayerInfo>();

	// minScale maxScale
	@XmlElement( required = true )
	public double minScale = 0.0;

	// Both scale bounds default to 0.0. The code does not check them against each other.
	@XmlElement( required = true )
	public double maxScale = 0.0;

	// 图层默认显示
	@XmlElement( required = true )
	public boolean defaultVisibility = true;

	// 范围
	@XmlElement( required = true )
	public Envelope extent;

	// 是否支持附件
	@XmlElement( required = true )
	public boolean hasAttachments = false;

	// 弹出窗口类型
	@XmlElement( required = true )
	public EsriServerHTMLPopupType htmlPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_NONE;

	// 绘制信息
	@XmlElement( required = true )
	public FeatureLayerDrawingDescription drawingInfo = null;

	// 前台显示字段名
	@XmlElement( required = true )
	public String displayField = "";

	// 图层字段
	@XmlElement( required = true )
	public List<FieldInfo> fields = new ArrayList<FieldInfo>();

	// 类型字段编号
	@XmlElement( required = true )
	public String typeIdField = "";

	// types is one String that starts empty, unlike fields and relationships, which are lists.
	@XmlElement( required = true )
	public String types = "";

	// 关联
	@XmlElement( required = true )
	public List<RelateInfo> relationships = new ArrayList<RelateInfo>();

	// 功能，支持的操作
	@XmlElement( required = true )
	public String capabilities = "";

	// One small type serves both the parent link and each child entry, holding only an id and a
	// name.
	@XmlAccessorType( XmlAccessType.FIELD )
	@XmlType( name = "", propOrder = {
			"id", "name" } )
	// 子母图层
	public static class gLayerInfo implements Serializable {
		// 图层编号
		@XmlElement( required = true )
		public int id;

		// 图层名称
		@XmlElement( required = true )
		public String name;

		// The only constructor takes both values, so each entry is built complete.
		public gLayerInfo(int id, String name) {
			this.id = id;
			this.name = name;
		}

	}
}
