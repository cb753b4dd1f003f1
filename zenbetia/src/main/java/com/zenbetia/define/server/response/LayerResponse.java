package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Envelope;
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

/**
 * 图层信息
 *
 */

@XmlRootElement( name = "LayerResponse" )
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "LayerResponse",  propOrder = {
        "id",
        "name",
        "type",
        "description",
        "definitionExpression",
        "geometryType",
        "copyrightText",
        "parentLayer",
        "subLayers",
        "minScale",
        "maxScale",
        "defaultVisibility",
        "extent",
        "hasAttachments",
        "htmlPopupType",
        "drawingInfo",
        "displayField",
        "fields",
        "typeIdField",
        "types",
        "relationships",
        "capabilities"
})
public class LayerResponse implements Serializable {

	private static final long serialVersionUID = 8880014590670875510L;

	// A small id and name reference to another layer, used for parentLayer and for each subLayers
	// entry. The only constructor shown takes both values and stores them unchanged.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType( name = "",  propOrder = {
			"id",
			"name"
		})
	public static class gLayerInfo implements Serializable {

		public gLayerInfo(int _id, String _name) {
		/**
		 * 图层ID
		 */
			id = _id;

		/**
		 * 图层名称
		 */
			name = _name;
		}

		/**
		 * 图层ID
		 */
		@XmlElement( required = true )
		public int id;

		/**
		 * 图层名称
		 */
		@XmlElement( required = true )
		public String name;
	}

	/**
	 * 图层ID
	 */
	@XmlElement( required = true )
	public int id = 0;

	/**
	 * 图层名称
	 */
	@XmlElement( required = true )
	public String name = "";

	/**
	 * 图层类型
	 */
	@XmlElement( required = true )
	public String type = "";

	/**
	 * 描述信息
	 */
	@XmlElement( required = true )
	public String description = "";

	/**
	 * 显示条件
	 */
	@XmlElement( required = true )
	public String definitionExpression = "";

	// geometryType has no default, so it stays null until the producer assigns an
	// EsriGeometryType.
	@XmlElement( required = true )
	public EsriGeometryType geometryType;

	/**
	 * 版权信息
	 */
	@XmlElement( required = true )
	public String copyrightText = "";

	/**
	 * 父图层
	 */
	@XmlElement( required = true )
	public gLayerInfo parentLayer = null;

	/**
	 * 子图层
	 */
	@XmlElement( required = true )
	public List<gLayerInfo> subLayers = new ArrayList<gLayerInfo>();

	/**
	 * 最小比例尺
	 */
	@XmlElement( required = true )
	public double minScale = 0;

	/**
	 * 最大比例尺
	 */
	@XmlElement( required = true )
	public double maxScale = 0;

	/**
	 * 默认可见性
	 */
	@XmlElement( required = true )
	public boolean defaultVisibility = true;

	/**
	 * 范围
	 */
	@XmlElement( required = true )
	public Envelope extent;

	/**
	 * 是否有附件属性
	 */
	@XmlElement( required = true )
	public boolean hasAttachments = false;

	/**
	 * html格式
	 */
	@XmlElement( required = true )
	public EsriServerHTMLPopupType htmlPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_NONE;

	/**
	 *绘制信息
	 */
	@XmlElement( required = true )
	public FeatureLayerDrawingDescription drawingInfo = null;

	/**
	 * 默认属性字段
	 */
	@XmlElement( required = true )
	public String displayField = "";

	/**
	 * 属性字段list
	 */
	@XmlElement( required = true )
	public List<FieldInfo> fields = new ArrayList<FieldInfo>();

	// typeIdField is a plain string that defaults to empty.
	@XmlElement( required = true )
	public String typeIdField = "";

	// types is held as a single string, not a list, and defaults to empty.
	@XmlElement( required = true )
	public String types = "";

	// relationships holds RelateInfo objects from the ArcGIS schema classes and starts as an empty
	// list.
	@XmlElement( required = true )
	public List<RelateInfo> relationships = new ArrayList<RelateInfo>();

	// capabilities is one string that defaults to empty. It is written last, following propOrder.
	@XmlElement( required = true )
	public String capabilities  = "";
}
